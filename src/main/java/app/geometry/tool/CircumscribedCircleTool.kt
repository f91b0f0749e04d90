/*
 * Builds a circumscribed circle from the current selection and records it as an undoable edit
 * through the view's action manager. apply reads the selection once. It sorts polygons into a list
 * and feeds every element to a PointCollector. A single selected polygon takes precedence;
 * otherwise a complete collector supplies three points. Each branch keeps the same order: create
 * the circle document, take its next label, write stroke and fill, bind input slots, bind derived
 * slots to fresh ViewBridge layers, wrap the result in a CircleElement and record an
 * ElementEditAction. The companion exposes the command string for this tool.
 */
package app.geometry.tool

import app.polygon.PolygonController

import app.polygon.PolygonElement

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.circle.CircleByCenterAndPoint
import app.geometry.circle.CircleElement
import app.geometry.circle.CircumscribedCircleByThreePoints
import app.geometry.GeometryUtils
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class CircumscribedCircleTool : GeometryTool {

    override fun apply(ctx: ActionContext, priority: Int, scope: InteractHandler): GeometryTool {

        val geometryView = ctx.geometryView
        // Every selected element is visited once, and each one goes to the collector whether or
        // not it was also listed as a polygon, so both checks run on the same selection.
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")
        //选中的多边形
        val selectedPolygons: LinkedList<GeometryElement> = LinkedList()
        //选中的点
        val pointCollector = PointCollector(3, 1)
        for (p in selectedElements) {
            if (p is PolygonElement || p is PolygonController) {
                selectedPolygons.add(p)
            }
            pointCollector.collect(p)
        }

        // One ViewBridge and one ElementPropertyWriter serve whichever branch runs, and both are
        // created even when no circle ends up being built.
        val viewBridge = ViewBridge(geometryView.valueManager)
        val geometryBuilder = ElementPropertyWriter()

        // Exactly one polygon picks the polygon route even if the collector is also complete. With
        // zero, two or more polygons the point route is tried instead, and if that fails too,
        // nothing is recorded.
        if (1 == selectedPolygons.size) {
            val polygon = selectedPolygons.iterator().next()
            val type = polygon.element.styleBits
            // A polygon whose style bits equal one of these three values gets a circle through its
            // centroid and first vertex. Any other polygon gets the circle through its first three
            // vertices.
            if (132870 == type || 132611 == type || 133122 == type) {
                //圆心和圆上一点法画圆
                val circle = CircleByCenterAndPoint(geometryView)
                val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
                geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

                val pointCenter = GeometryUtils.propertyValue(polygon, "PolygonCentroid")
                val pointOnCircumcircle = GeometryUtils.propertyValue(polygon, "PolygonVertex1")

                circle.findSlot("CircleCenter").bind(pointCenter)
                circle.findSlot("CirclePoint").bind(pointOnCircumcircle)
                // Radius, area and perimeter are outputs, so each gets its own new double layer
                // instead of a value read from the polygon.
                circle.findSlot("CircleRadius").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

                val circleElement = CircleElement(geometryView, circle)
                // The polygon alone is passed as the input list and the last list is empty, so no
                // extra point elements are created in this branch.
                val action = ElementEditAction(geometryView, circleElement, listOf(polygon), emptyList())
                geometryView.actionManager.recordCommand(action)
            } else {
                //三点法画圆
                val circle = CircumscribedCircleByThreePoints(geometryView)
                val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
                geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

                val pointPoint1 = GeometryUtils.propertyValue(polygon, "PolygonVertex1")
                val pointPoint2 = GeometryUtils.propertyValue(polygon, "PolygonVertex2")
                val pointPoint3 = GeometryUtils.propertyValue(polygon, "PolygonVertex3")

                circle.findSlot("Point1").bind(pointPoint1)
                circle.findSlot("Point2").bind(pointPoint2)
                circle.findSlot("Point3").bind(pointPoint3)
                // Unlike the centroid branch, the center is not read from the polygon; it is bound
                // to a new color layer along with the other derived slots.
                circle.findSlot("CircleCenter").bind(viewBridge.addColorLayer(1))
                circle.findSlot("CircleRadius").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoubleArea").bind(viewBridge.addDoubleLayer())
                circle.findSlot("DoublePerimeter").bind(viewBridge.addDoubleLayer())

                val circleElement = CircleElement(geometryView, circle)
                val action = ElementEditAction(geometryView, circleElement, listOf(polygon), emptyList())
                geometryView.actionManager.recordCommand(action)
            }
        } else if (pointCollector.isComplete()) {
            val circle = CircumscribedCircleByThreePoints(geometryView)
            val elementNode = geometryView.elementManager.nextLabel(circle.typeName)
            geometryBuilder.writeStrokeAndFill(circle, viewBridge, elementNode)

            //(三点构造)画外接圆操作
            val inputPoints = pointCollector.pointIterator()
            // Three next() calls on each iterator assume that a complete collector yields at least
            // three points and three labels. The points become the action's input list and the
            // labels bind Point1 to Point3.
            val point1 = inputPoints.next()
            val point2 = inputPoints.next()
            val point3 = inputPoints.next()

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

            val circleElement = CircleElement(geometryView, circle)
            val inputList = listOf(point1, point2, point3)
            val action = ElementEditAction(geometryView, circleElement, inputList, emptyList())
            geometryView.actionManager.recordCommand(action)
        }

        return this
    }

    companion object {
        @JvmField
        val circumscribedCircleCommand: String = run {
            // The prefix and each part are joined with single spaces, giving "assemble
            // circumscribed_circle".
            val builder = StringBuilder("assemble")
            for (part in listOf("circumscribed_circle")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
