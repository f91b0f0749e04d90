/*
 * Handles user interaction with a regular polygon whose element, reached through the controller,
 * is a RegularPolygonElement. recomputeVertices derives every vertex after the first by rotating
 * the first vertex about the centroid, then stores area and perimeter; the hit and containment
 * tests read those stored vertex slots back and compare in axes coordinates. Drag and translate
 * move only the centroid and first vertex, clear the element's enabled flag and call refresh, so
 * the other vertices have to be derived again. recomputeVertices, hitTest and containsPoint act
 * only while the element's dirty flag is set.
 */
package app.polygon

import app.element.ElementInteraction
import geometry.lines.PolygonMeasures
import app.util2.GeometryMath
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.geometry.GeometryUtils
import java.util.LinkedList

class RegularPolygonTool(
    val geometryView: GeometryView,
    val regularPolygon: PolygonController,
) : ElementInteraction {

    /**
     * Does nothing unless the element is dirty; the side count comes from the PolygonSideCount
     * slot, not from vertexCount.
     */
    fun recomputeVertices(key: String) {
        val element = regularPolygon.element as RegularPolygonElement
        if (element.dirty) {
            val slot = element.findSlot("PolygonSideCount").value
            val centroidSlot = element.findSlot("PolygonCentroid").value
            val initialSlot = element.findSlot("PolygonVertex1").value

            val numVertices = slot.intValue()
            val vertices = LinkedList<PointD>()
            val centroid = centroidSlot.pointValue()
            val initialPoint = initialSlot.pointValue()
            vertices.add(initialPoint)
            // Central angle between neighbouring vertices, e.g. 2π/6 ≈ 1.047 for a hexagon.
            val angle = Math.PI * 2 / numVertices
            var i = 1
            // Each further vertex is the first one rotated about the centroid
            while (i < numVertices) {
                // Rotating by (n − i)·angle equals rotating by −i·angle, so successive vertices go
                // the opposite way to a positive rotatePoint angle. For n = 4, i = 1 rotates by
                // 3π/2 into PolygonVertex2, i = 2 by π into PolygonVertex3 and i = 3 by π/2 into
                // PolygonVertex4.
                val vertex = GeometryMath.rotatePoint(
                    (numVertices - i) * angle,
                    initialPoint,
                    centroid
                )
                // The pre-increment both names the target slot (i + 1) and advances the loop
                // counter.
                element.findSlot("PolygonVertex" + ++i).value.setValue(vertex)
                vertices.add(vertex)
            }
            // Area and perimeter are measured over the full list, with the first vertex included.
            element.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
            element.findSlot("DoublePerimeter").value
                .setValue(PolygonMeasures.perimeter(vertices))
        }
    }

    /**
     * Reports a hit when the point lies strictly closer than the tolerance to any edge; the client
     * point and the client tolerance are both converted to axes units before the comparison.
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val element = regularPolygon.element as RegularPolygonElement
        if (element.dirty) {
            val axesManager = geometryView.axesManager!!
            val vertexSlots = element.getPolygonVertexSlots()
            val vertices = ArrayList<PointD>(vertexSlots.size)
            for (vertexSlot in vertexSlots) {
                GeometryUtils.collectValue(vertexSlot, vertices)
            }
            val pt = axesManager.toAxes(ptClient)
            val t = axesManager.axesStrategy.lengthToAxes(tolerance)
            val count = vertices.size
            // Fewer than three collected vertices give no closed outline, so no edge is tested and
            // the result is false.
            if (2 < count) {
                // Walks every edge, starting with the one from the last vertex to the first
                var i = count - 1
                var j = 0
                while (j < count) {
                    if (GeometryMath.distancePointToSegment(
                            pt, vertices[i], vertices[j]
                        ) < t
                    ) {
                        return true
                    }
                    // Moves i to the current j before j advances: with three vertices the edges
                    // tested are (2,0), (0,1) and (1,2).
                    i = j++
                }
            }
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val element = regularPolygon.element as RegularPolygonElement
        // Needs both the dirty flag and flag 16 on the controller; otherwise the point is never
        // reported as inside.
        if (element.dirty && regularPolygon.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager!!
            val vertexSlots = element.getPolygonVertexSlots()
            val vertices = ArrayList<PointD>(vertexSlots.size)
            for (vertexSlot in vertexSlots) {
                GeometryUtils.collectValue(vertexSlot, vertices)
            }
            return PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertices)
        }
        return false
    }

    override fun drag(point: PointD, angle: Double) {
        val element = regularPolygon.element as RegularPolygonElement
        element.enabled = false
        val centroid = element.findSlot("PolygonCentroid").value
        // The centroid and the first vertex turn by the same angle about the drag point, so the
        // polygon derived from them turns as a rigid whole.
        GeometryUtils.rotateValue(centroid, point, angle)
        val vertexSlot = element.findSlot("PolygonVertex1").value
        vertexSlot.setValue(GeometryMath.rotatePoint(angle, vertexSlot.pointValue(), point))
        element.refresh()
    }

    override fun translate(offsetAxes: SizeD) {
        val element = regularPolygon.element as RegularPolygonElement
        element.enabled = false
        val centroid = element.findSlot("PolygonCentroid").value
        var pt = centroid.pointValue()
        // offsetAxes is already in axes units, so it is added straight onto the stored coordinates
        // of both defining points.
        GeometryUtils.setPoint(pt.x + offsetAxes.width, pt.y + offsetAxes.height, centroid)
        val vertex = element.findSlot("PolygonVertex1").value
        pt = vertex.pointValue()
        GeometryUtils.setPoint(pt.x + offsetAxes.width, pt.y + offsetAxes.height, vertex)
        element.refresh()
    }
}
