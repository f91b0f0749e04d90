/*
 * Builds a RightTrapezoidShape from a complete selection. Its first three vertex slots take labels
 * from the PointCollector, and its fourth takes a new layer computed from them. That fourth layer
 * gets its value from GeometryMath.projectOntoLine before any slot is bound, and it is also turned
 * into a free point for the recorded ElementEditAction, which gets the three collected points and
 * that free point as separate lists. An incomplete selection creates and records nothing.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.io.GeometryIoUtils
import app.geometry.polygon.RightTrapezoidShape
import app.lottie.ViewBridge
import app.util2.GeometryMath
import app.polygon.PolygonElement
import app.text.StringChecks
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class RightTrapezoidTool : GeometryTool {
    companion object {
        /**
         * Joining the prefix and part with one space gives "assemble right_trapezoid" for the part
         * right_trapezoid.
         */
        val commandName: String = run {
            val builder = StringBuilder("assemble")
            for (part in GeometryIoUtils.singletonListOf("right_trapezoid")) {
                // An empty part or one with a space gives an empty name.
                if (part.isEmpty() || StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }

    override fun apply(context: ActionContext, mode: Int, rawInteraction: InteractHandler): GeometryTool {
        val geometryView = context.geometryView as GeometryView
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")

        val requestBuilder = PointCollector(3, 1)
        for (element in selectedElements) {
            requestBuilder.collect(element)
        }

        if (requestBuilder.isComplete()) {
            val element = RightTrapezoidShape(geometryView)
            val elementName = geometryView.elementManager.nextLabel(element.typeName)
            val valueManager = ViewBridge(geometryView.valueManager)
            val writer = ElementPropertyWriter()
            writer.writeStrokeAndFill(element, valueManager, elementName)

            val labelIterator = requestBuilder.labelIterator()
            val vertex1 = labelIterator.next()
            val vertex2 = labelIterator.next()
            val vertex3 = labelIterator.next()
            val vertex4 = valueManager.addColorLayer(1)
            // The arguments go as vertex3's point first, then vertex1's and vertex2's points;
            // swapping them changes the computed fourth vertex.
            vertex4.setValue(GeometryMath.projectOntoLine(
                vertex3.point, vertex1.point, vertex2.point
            ))

            element.findSlot("PolygonVertex1").bind(vertex1)
            element.findSlot("PolygonVertex2").bind(vertex2)
            element.findSlot("PolygonVertex3").bind(vertex3)
            element.findSlot("PolygonVertex4").bind(vertex4)
            element.findSlot("DoubleArea").bind(valueManager.addDoubleLayer())
            // Area and perimeter get fresh double layers rather than selected items.
            element.findSlot("DoublePerimeter")
                .bind(valueManager.addDoubleLayer())

            val pointIterator = requestBuilder.pointIterator()
            val point1 = pointIterator.next()
            val point2 = pointIterator.next()
            val point3 = pointIterator.next()
            // The free point is made from vertex4 after its value is set, so createFreePoint sees
            // the computed value already in place.
            val pointElement = AppUtils.createFreePoint(geometryView, vertex4)

            val polygonController = PolygonElement(geometryView, element)
            val viewAction = ElementEditAction(
                geometryView, polygonController,
                listOf(point1, point2, point3),
                GeometryIoUtils.singletonListOf(pointElement)
            )
            geometryView.actionManager.recordCommand(viewAction)
        }
        // Returns this instance whether or not a shape was recorded.
        return this
    }
}
