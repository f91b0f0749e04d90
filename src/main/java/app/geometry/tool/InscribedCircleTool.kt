/*
 * Builds an inscribed circle from the current selection and records it as an undoable edit. Every
 * selected element is fed to a PointCollector, and PolygonController instances are also listed as
 * polygons. A single polygon takes precedence: one with a listed style-bit value gets a circle
 * from its centroid and first two vertices, and any other gets an inscribed circle through its
 * first three vertices. Otherwise a complete collector supplies three points. Each branch creates
 * the document, labels and styles it, binds inputs and derived slots, wraps it in a CircleElement
 * and records an ElementEditAction.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.circle.CircleByCenterAndTwoPoints
import app.geometry.circle.CircleElement
import app.geometry.circle.InscribedCircleDocument
import app.geometry.GeometryUtils
import app.lottie.ViewBridge
import app.polygon.PolygonController
import app.validate.PointCollector
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class InscribedCircleTool : GeometryTool {

    override fun apply(ctx: ActionContext, priority: Int, scope: InteractHandler): GeometryTool {

        val geometryView = ctx.geometryView
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")
        //选中的多边形
        val selectedPolygons: LinkedList<GeometryElement> = LinkedList()
        //选中的点
        val pointCollector = PointCollector(3, 1)
        for (p in selectedElements) {
            // An element counts as a polygon only if it is a PolygonController, yet every element,
            // polygon or not, is still passed to the collector.
            if (p is PolygonController) {
                selectedPolygons.addLast(p)
            }
            pointCollector.collect(p)
        }

        val viewBridge = ViewBridge(geometryView.valueManager)
        val geometryBuilder = ElementPropertyWriter()
        // With zero or several polygons the point route is tried. If the collector is also
        // incomplete, the method returns without recording anything.
        if (1 == selectedPolygons.size) {
            val polygon = selectedPolygons.iterator().next()
            val type = polygon.element.styleBits
            if (132870 == type || 132611 == type || 133122 == type) {
                //圆心和两点法画圆
                val circle = CircleByCenterAndTwoPoints(geometryView)
                val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
                geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

                // The circle is fixed by the polygon's centroid plus two of its vertices, all read
                // from the polygon through GeometryUtils.propertyValue. That is why the polygon is
                // the action's only input.
                val pointCenter = GeometryUtils.propertyValue(polygon, "PolygonCentroid")
                val pointPoint1 = GeometryUtils.propertyValue(polygon, "PolygonVertex1")
                val pointPoint2 = GeometryUtils.propertyValue(polygon, "PolygonVertex2")

                circle.findSlot("CircleCenter").bind(pointCenter)
                circle.findSlot("Point1").bind(pointPoint1)
                circle.findSlot("Point2").bind(pointPoint2)
                circle.findSlot("CircleRadius").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

                val circleElement = CircleElement(geometryView, circle)
                val action = ElementEditAction(geometryView, circleElement, listOf(polygon), emptyList())
                geometryView.actionManager.recordCommand(action)
            } else {
                //三点法画圆
                val circle = InscribedCircleDocument(geometryView)
                val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
                geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

                // Only the first three vertices are read, so for a polygon with more vertices the
                // circle depends on those three alone.
                val pointPoint1 = GeometryUtils.propertyValue(polygon, "PolygonVertex1")
                val pointPoint2 = GeometryUtils.propertyValue(polygon, "PolygonVertex2")
                val pointPoint3 = GeometryUtils.propertyValue(polygon, "PolygonVertex3")

                circle.findSlot("Point1").bind(pointPoint1)
                circle.findSlot("Point2").bind(pointPoint2)
                circle.findSlot("Point3").bind(pointPoint3)
                // The center is an output here, bound to a fresh color layer, unlike the centroid
                // branch where it comes from the polygon.
                circle.findSlot("CircleCenter").bind(viewBridge.addColorLayer(1))
                circle.findSlot("CircleRadius").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

                val circleElement = CircleElement(geometryView, circle)
                val action = ElementEditAction(geometryView, circleElement, listOf(polygon), emptyList())
                geometryView.actionManager.recordCommand(action)
            }
        } else if (pointCollector.isComplete()) {
            val circle = InscribedCircleDocument(geometryView)
            val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
            geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

            //(三点构造)画三角形的内切圆操作
            val pointLabels = pointCollector.labelIterator()
            val pointPoint1 = pointLabels.next()
            val pointPoint2 = pointLabels.next()
            val pointPoint3 = pointLabels.next()

            circle.findSlot("Point1").bind(pointPoint1)
            circle.findSlot("Point2").bind(pointPoint2)
            circle.findSlot("Point3").bind(pointPoint3)
            circle.findSlot("CircleCenter").bind(viewBridge.addColorLayer(1))
            circle.findSlot("CircleRadius").bind(viewBridge.addDoubleLayer())
            circle.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
            circle.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

            val inputPoints = pointCollector.pointIterator()
            val point1 = inputPoints.next()
            val point2 = inputPoints.next()
            val point3 = inputPoints.next()

            val circleElement = CircleElement(geometryView, circle)
            val inputList = listOf(point1, point2, point3)
            val action = ElementEditAction(geometryView, circleElement, inputList, emptyList())
            geometryView.actionManager.recordCommand(action)
        }

        return this
    }

    companion object {
        //画三角形的内切圆操作
        @JvmField
        val inscribedCircleCommand: String = run {
            // Yields "assemble inscribed_circle".
            val builder = StringBuilder("assemble")
            for (part in listOf("inscribed_circle")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
