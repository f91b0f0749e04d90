/*
 * Handles pointer tests and moves for a polygon whose model is a PolygonShape, working on the
 * vertex points collected from its vertex slots. The metric and hit methods return early unless
 * the shape's dirty flag is set, and PolygonShape.setKey sets that flag only for a valid polygon.
 * drag and translate move every vertex slot regardless, then call refresh so dependent values
 * recompute.
 */
package app.polygon

import app.element.ElementInteraction
import app.element2.ElementValue
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

class PolygonInteraction(val view: GeometryView, val polygon: PolygonElement) : ElementInteraction {

    /**
     *  更新面积、周长度量。
     */
    fun updateDoubleMetrics(key: String) {
        // Writes the area and perimeter of the current vertex list into the DoubleArea and
        // DoublePerimeter slots. When the shape is not valid, the previous slot values are left in
        // place.
        val element = polygon.model as PolygonShape
        if (!element.dirty) return
        val vertices = mutableListOf<PointD>()
        element.getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
        element.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
        element.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
    }

    // 判断客户坐标点ptClient到多边形任一边的距离是否小于distance。
    override fun hitTest(ptClient: PointD, distance: Double): Boolean {
        val pd = polygon.model as PolygonShape
        if (!pd.dirty) return false
        val axesManager = view.axesManager
        val vertices = mutableListOf<PointD>()
        pd.getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }

        // The point and the tolerance are both converted to axes units before the distances are
        // compared.
        val ptAxes = axesManager.toAxes(ptClient)
        val dis = axesManager.axesStrategy.lengthToAxes(distance)
        val pvc = vertices.size
        if (2 < pvc) {
            // k trails i by one and starts at the last vertex, so the closing edge is tested
            // first. For three vertices the segments are 2-0, then 0-1, then 1-2.
            var k = pvc - 1
            for (i in 0 until pvc) {
                val sd = GeometryMath.distanceToSegment(ptAxes, vertices[k], vertices[i])
                if (sd < dis) return true
                k = i
            }
        }
        return false
    }

    override fun containsPoint(ptClient: PointD, distance: Double): Boolean {
        val element = polygon.model as PolygonShape
        // Unlike hitTest, this also requires flag 16 to be set in the element flags.
        if (!element.dirty || !polygon.flags.hasFlag(16)) return false
        val axesManager = view.axesManager
        val vertices = mutableListOf<PointD>()
        element.getPolygonVertexSlots().forEach { GeometryUtils.addToSet(it, vertices) }
        val ptAxes = axesManager.toAxes(ptClient)
        return PolygonMeasures.containsPoint(ptAxes, vertices)
    }

    override fun drag(offsetAxes: PointD, scale: Double) {
        (polygon.model as PolygonShape).enabled = false
        val pdList = mutableListOf<ElementValue>().also {it2 ->
            (polygon.model as PolygonShape).getPolygonVertexSlots().forEach { slot ->
                it2 += slot.value
            }
        }

        pdList.forEach forEach@{
            GeometryUtils.dragPoint(it, offsetAxes, scale)
        }
        (polygon.model as PolygonShape).refresh() // 联立算法更新计算。
    }

    override fun translate(offsetAxes: SizeD) {
        (polygon.model as PolygonShape).enabled = false
        val pdList = mutableListOf<ElementValue>().also {it2 ->
            (polygon.model as PolygonShape).getPolygonVertexSlots().forEach { slot ->
                it2 += slot.value
            }
        }
        pdList.forEach forEach@{
            val pd = it.point()
            // Every vertex moves by the same width and height, so the shape keeps its form and
            // only its position changes.
            GeometryUtils.pointTo(pd.x + offsetAxes.width, pd.y + offsetAxes.height, it)
        }
        (polygon.model as PolygonShape).refresh() // 联立算法更新计算。
    }

}
