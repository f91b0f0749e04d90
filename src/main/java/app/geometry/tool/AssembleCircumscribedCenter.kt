/*
 * Builds a CircumcircleElement from three points and records it as an edit action, by one of two
 * routes. If exactly one polygon or polygon controller is selected, its first three vertices are
 * used, and the point collector's result is ignored. Otherwise the collector must be complete with
 * three points, and those points are bound directly. Either route writes the label and point style
 * through ElementPropertyWriter, binds the same style layers and records an ElementEditAction. A
 * single polygon whose styleBits match one of four listed values produces nothing.
 */
package app.geometry.tool

import app.polygon.PolygonController

import app.polygon.PolygonElement

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.constraint.CircumcircleElement
import app.geometry.constraint.ElementWrapper
import app.geometry.GeometryUtils
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

/** 组装外心 */
class AssembleCircumscribedCenter : GeometryTool {

    companion object {
        @JvmField
        val label = "assemble circumscribed_center"
    }

    override fun apply(context: ActionContext, count: Int, handler: InteractHandler): GeometryTool {
        /* 获取 */
        val geometryView = context.geometryView as GeometryView
        val elementManager = geometryView.elementManager
        val actionManager = geometryView.actionManager
        val scopeSelected = geometryView.elementManager.resolveScope("[scope_selected]")
        // Only polygons and polygon controllers are kept here; the list is used just to count them
        // and take the single one.
        val elements = LinkedList<GeometryElement>()
        val validator = PointCollector(3, 1)
        // Each item is checked for both routes, so a polygon is counted and also offered to the
        // collector.
        scopeSelected.forEach {
            if (it is PolygonElement || it is PolygonController) {
                elements.add(it)
            }
            validator.collect(it)
        }
        val adapter = ViewBridge(geometryView.valueManager)
        val writer = ElementPropertyWriter()
        // The polygon route needs exactly one polygon; with two or more, control falls to the
        // collector branch. For example, one polygon plus three points takes this route and the
        // points are ignored.
        if (1 == elements.size) {
            val polygon = elements.iterator().next()
            // For these four style values the branch yields Unit, so no element or action is made.
            when (polygon.element.styleBits) {
                132870, 133122, 132611, 132610 -> Unit
                else -> {
                    /* 1 初始化 */
                    val element = CircumcircleElement(geometryView)
                    /**
                     * 设置属性
                     */
                    run {
                        // label
                        val label = elementManager.nextLabel(element.typeName)
                        writer.writePointStyle(element, adapter, label, true)
                    }
                    /* 2 设置数据 */
                    // 3 point
                    val vertex1 = GeometryUtils.polygonVertex(polygon, "PolygonVertex1")
                    val vertex2 = GeometryUtils.polygonVertex(polygon, "PolygonVertex2")
                    val vertex3 = GeometryUtils.polygonVertex(polygon, "PolygonVertex3")
                    element.findSlot("Point1").bind(vertex1)
                    element.findSlot("Point2").bind(vertex2)
                    element.findSlot("Point3").bind(vertex3)
                    // 4 point style
                    element.findSlot("PointCoordinate").bind(adapter.addColorLayer(0x1))
                    element.findSlot("PointPolar").bind(adapter.addEmptyLayer())
                    /* 执行 */
                    val wrapper = ElementWrapper(geometryView, element)
                    // The polygon, not its vertices, is the action's sole input.
                    val action = ElementEditAction(geometryView, wrapper, listOf(polygon), emptyList())
                    actionManager.recordCommand(action)
                }
            }
        } else if (validator.isComplete()) {
            /* 1 初始化 */
            val element = CircumcircleElement(geometryView)
            /**
             * 设置属性
             */
            run {
                // label
                val label = elementManager.nextLabel(element.typeName)
                writer.writePointStyle(element, adapter, label, true)
            }
            /* 2 设置数据 */
            // 3 point
            val labelIterator = validator.labelIterator()
            val point1 = labelIterator.next()
            val point2 = labelIterator.next()
            val point3 = labelIterator.next()
            element.findSlot("Point1").bind(point1)
            element.findSlot("Point2").bind(point2)
            element.findSlot("Point3").bind(point3)
            // 4 point style
            element.findSlot("PointCoordinate").bind(adapter.addColorLayer(0x1))
            element.findSlot("PointPolar").bind(adapter.addEmptyLayer())
            /* 执行 */
            val pointIterator = validator.pointIterator()
            val element1 = pointIterator.next()
            val element2 = pointIterator.next()
            val element3 = pointIterator.next()
            val wrapper = ElementWrapper(geometryView, element)
            val action = ElementEditAction(geometryView, wrapper, listOf(element1, element2, element3), emptyList())
            actionManager.recordCommand(action)
        }
        // The same instance is returned on every path.
        return this
    }
}
