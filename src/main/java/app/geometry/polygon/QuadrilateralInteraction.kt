/*
 * Answers measurement, hit-test and editing requests for a polygon element whose model must be a
 * QuadrilateralElement. Every method casts the model and throws a ClassCastException otherwise.
 * The measuring and testing methods return early while the model's dirty flag is false. The
 * editing methods disable the model, rewrite the four PolygonVertex slots, then call refresh once.
 */
package app.geometry.polygon

import app.element.ElementInteraction
import app.polygon.PolygonElement
import app.util2.GeometryMath
import app.geometry.GeometryUtils
import geometry.lines.PolygonMeasures
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD

/**
 * 四边形交互处理器：负责面积/周长重算、边缘与内部命中检测、
 * 顶点变换和整体平移。
 */
class QuadrilateralInteraction(
    val geometryView: GeometryView,
    val quadrilateral: PolygonElement,
) : ElementInteraction {

    /**
     * 重算四边形的 DoubleArea 和 DoublePerimeter 两个值。
     * 仅在元素 dirty 为 true 时执行。
     */
    fun updateMeasures(key: String) {
        val model = quadrilateral.model as QuadrilateralElement
        if (!model.dirty) return
        // Points from every vertex slot go into one list, so the area and perimeter below are
        // computed from the same vertex order.
        val vertices = ArrayList<PointD>()
        for (slot in model.getPolygonVertexSlots()) {
            GeometryUtils.collectPoints(slot, vertices)
        }
        model.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
        model.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
    }

    /**
     * 判断坐标是否接近四边形某条边。
     * 前提是元素 dirty 为 true。
     * 将坐标转到轴空间后逐边计算 [DistanceMath.segmentDistance]。
     */
    override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
        val model = quadrilateral.model as QuadrilateralElement
        if (!model.dirty) return false
        val am = geometryView.axesManager
        val vertices = ArrayList<PointD>()
        for (slot in model.getPolygonVertexSlots()) {
            GeometryUtils.collectPoints(slot, vertices)
        }

        // Both the point and the tolerance are converted to axes units, so the distances below are
        // compared in one space.
        val pt = am.toAxes(ptClient)
        val scaleD = am.axesStrategy.lengthToAxes(tolerance)
        val i = vertices.size
        // Fewer than three collected points never count as a hit. With four points, prev starts at
        // 3 and the loop yields edges 3-0, 0-1, 1-2 and 2-3, closing the outline.
        if (2 < i) {
            // 每条边由上一个顶点与当前顶点组成，首条边闭合到最后一个顶点
            var prev = i - 1
            for (j in 0 until i) {
                if (GeometryMath.segmentDistance(pt, vertices[prev], vertices[j]) < scaleD) {
                    return true
                }
                prev = j
            }
        }
        return false
    }

    /**
     * 判断坐标是否在四边形内部。
     * 前提是 dirty 为 true 且 flags 含 16 位。
     * 取顶点并将坐标转到轴空间后调用 [PolygonMeasures.containsPoint]。
     */
    override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
        val model = quadrilateral.model as QuadrilateralElement
        if (!model.dirty) return false
        // Without flag 16 on the polygon, the interior never counts as a hit, even when the model
        // is dirty.
        if (quadrilateral.flags.hasFlag(16)) {
            val am = geometryView.axesManager
            val vertices = ArrayList<PointD>()
            for (slot in model.getPolygonVertexSlots()) {
                GeometryUtils.collectPoints(slot, vertices)
            }

            val pt = am.toAxes(ptClient)
            return PolygonMeasures.containsPoint(pt, vertices)
        }
        return false
    }

    /**
     * 以 [pivot] 和 [factor] 变换四个顶点，然后刷新元素。
     */
    override fun drag(pivot: PointD, factor: Double) {
        val model = quadrilateral.model as QuadrilateralElement
        // enabled is set to false before the vertices change, and this method does not set it
        // back.
        model.enabled = false

        GeometryUtils.dragValue(model.findSlot("PolygonVertex1").value, pivot, factor)
        GeometryUtils.dragValue(model.findSlot("PolygonVertex2").value, pivot, factor)
        GeometryUtils.dragValue(model.findSlot("PolygonVertex3").value, pivot, factor)
        // The fourth vertex is handled inline. projectPoint takes factor, the current point and
        // pivot, and its result is written back with setValue.
        val pt = model.findSlot("PolygonVertex4").value
        pt.setValue(GeometryMath.projectPoint(factor, pt.point, pivot))

        model.refresh()
    }

    /**
     * 平移四个顶点。[offsetAxes] 直接加到每个顶点。
     */
    override fun translate(offsetAxes: SizeD) {
        val model = quadrilateral.model as QuadrilateralElement
        model.enabled = false
        val vertex1 = model.findSlot("PolygonVertex1").value
        // Each vertex is read, offset by offsetAxes and written back, so all four move by the same
        // amount.
        vertex1.setValue(GeometryMath.offsetPoint(vertex1.point, offsetAxes))
        val vertex2 = model.findSlot("PolygonVertex2").value
        vertex2.setValue(GeometryMath.offsetPoint(vertex2.point, offsetAxes))
        val vertex3 = model.findSlot("PolygonVertex3").value
        vertex3.setValue(GeometryMath.offsetPoint(vertex3.point, offsetAxes))
        val vertex4 = model.findSlot("PolygonVertex4").value
        vertex4.setValue(GeometryMath.offsetPoint(vertex4.point, offsetAxes))
        // Refresh runs only after all four offsets are written, so it sees the whole moved shape.
        model.refresh()
    }
}
