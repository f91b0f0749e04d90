package app.geometry.triangle

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import app.polygon.PolygonController
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

/**
 * A class to handle all GeometryView events on an isosceles triangle.
 *
 */
class IsoscelesTriangleHandler(val geometryView: GeometryView, val isoscelesTriangle: PolygonController) : ElementInteraction {

   /**
    * Recompute the third vertex, the area and the perimeter from the first two vertices.
    *
    * @param key The key of the changed value.
    */
   fun updateDerivedVertices(key: String) {
      val element = isoscelesTriangle.element as TriangleSketch
      // Nothing is derived until the element is dirty, which means the vertices are valid and
      // pairwise distinct.
      if (element.dirty) {
         // Updates are disabled so that setting vertex 3 does not re-enter this handler before the
         // area and perimeter are written.
         element.enabled = false
         val vertexValue1 = element.findSlot("PolygonVertex1").value
         val vertexValue2 = element.findSlot("PolygonVertex2").value
         val vertexValue3 = element.findSlot("PolygonVertex3").value
         val pt1 = vertexValue1.point
         val pt2 = vertexValue2.point
         val apex = vertexValue3.point
         /* The third vertex is moved to the midpoint of its two projections */
         val projectPoints1 = GeometryMath.circleIntersection(apex, pt1, pt2)
         // The two projections swap which vertex is the center and which is on the circle, so
         // their average balances the apex between pt1 and pt2.
         val projectPoints2 = GeometryMath.circleIntersection(apex, pt2, pt1)
         val mid = PointD((projectPoints2.x + projectPoints1.x) * 0.5,
             (projectPoints2.y + projectPoints1.y) * 0.5)
         // The apex slot is overwritten with the midpoint, so the next call starts from the
         // adjusted apex.
         vertexValue3.setValue(mid)
         val vertices = listOf(pt1, pt2, mid)
         element.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
         element.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
         // Updates are re-enabled only on this path; if the element is not dirty, the enabled flag
         // is left as it was.
         element.enabled = true
      }
   }

   /**
    * Is the PointD near an edge of the triangle?
    *
    * @param ptClient The point relative to the client window.
    * @param tolerance The tolerance.
    * @return true, if it near an edge.
    */
   override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
      val element = isoscelesTriangle.element as TriangleSketch
      if (element.dirty) {
         val axesManager = geometryView.axesManager
         val pt1 = element.findSlot("PolygonVertex1").value
         val pt2 = element.findSlot("PolygonVertex2").value
         val pt3 = element.findSlot("PolygonVertex3").value
         val vertices = listOf(pt1.point, pt2.point, pt3.point)
         val ptAxes = axesManager.toAxes(ptClient)
         val toler = axesManager.axesStrategy.lengthToAxes(tolerance)
         val cnt = vertices.size
         if (2 < cnt) {
            // j starts at the last vertex, so the closing edge from vertex 3 back to vertex 1 is
            // checked first.
            var j = cnt - 1
            for (i in 0 until cnt) {
               if (GeometryMath.distanceToSegment(ptAxes, vertices[j], vertices[i]) < toler) {
                  return true
               }
               j = i
            }
         }
      }
      return false
   }

   /**
    * Is the PointD inside the triangle?
    *
    * @param ptClient The point relative to the client window.
    * @param tolerance The tolerance.
    * @return true, if is inside
    */
   override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
      val element = isoscelesTriangle.element as TriangleSketch
      if (element.dirty) {
         // Interior hits count only when flag 16 is set.
         if (isoscelesTriangle.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager
            val pt1 = element.findSlot("PolygonVertex1").value
            val pt2 = element.findSlot("PolygonVertex2").value
            val pt3 = element.findSlot("PolygonVertex3").value
            val vertices = listOf(pt1.point, pt2.point, pt3.point)
            return PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertices)
         }
      }
      return false
   }

   /**
    * Rotate the triangle around a point.
    *
    * @param pt The axes coordinates of the center of rotation.
    * @param angle The angle to rotate.
    */
   override fun drag(pt: PointD, angle: Double) {
      val element = isoscelesTriangle.element as TriangleSketch
      element.enabled = false
      val slot1 = element.findSlot("PolygonVertex1").value
      // All three vertices rotate about the same center by the same angle, so the shape is
      // preserved.
      GeometryUtils.dragValue(slot1, pt, angle)
      val slot2 = element.findSlot("PolygonVertex2").value
      GeometryUtils.dragValue(slot2, pt, angle)
      val slot3 = element.findSlot("PolygonVertex3").value
      // The third vertex is rotated directly rather than dragged like vertices 1 and 2.
      slot3.setValue(GeometryMath.rotatePoint(angle, slot3.point, pt))
      element.refresh()
   }

   /**
    * Move the triangle by an offset.
    *
    * @param offsetAxes The offset to apply between mouse positions.
    */
   override fun translate(offsetAxes: SizeD) {
      val element = isoscelesTriangle.element as TriangleSketch
      // Updates stay disabled until refresh, so the handler does not recompute the apex midway
      // through the move.
      element.enabled = false
      val vertex1Value = element.findSlot("PolygonVertex1").value
      vertex1Value.setValue(GeometryMath.offsetPoint(vertex1Value.point, offsetAxes))
      val vertex2Value = element.findSlot("PolygonVertex2").value
      vertex2Value.setValue(GeometryMath.offsetPoint(vertex2Value.point, offsetAxes))
      val vertex3Value = element.findSlot("PolygonVertex3").value
      vertex3Value.setValue(GeometryMath.offsetPoint(vertex3Value.point, offsetAxes))
      // All three vertices are shifted by the same offset, so the triangle keeps its shape.
      element.refresh()
   }

}
