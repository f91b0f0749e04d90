/*
 * Builds a TrapezoidShape from a complete selection and records it as one ElementEditAction. Four
 * labels come from the PointCollector. The first three are bound directly, while the fourth only
 * seeds a new point layer made by addPointLayer(0, vertex4.point); that layer is bound to
 * PolygonVertex4 and turned into a free point. The action gets the first three collected points
 * and that free point.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.io.GeometryIoUtils
import app.geometry.polygon.TrapezoidShape
import app.lottie.ViewBridge
import app.polygon.PolygonElement
import app.text.StringChecks
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class TrapezoidTool : GeometryTool {
    companion object {
        /**
         * Joining the prefix and part with one space gives "assemble trapezoid" for the part
         * trapezoid.
         */
        val commandName: String = run {
            val builder = StringBuilder("assemble")
            for (part in GeometryIoUtils.singletonListOf("trapezoid")) {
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

        val requestBuilder = PointCollector(4, 1)
        for (element in selectedElements) {
            requestBuilder.collect(element)
        }

        if (requestBuilder.isComplete()) {
            val element = TrapezoidShape(geometryView)
            val elementName = geometryView.elementManager.nextLabel(element.typeName)
            val valueManager = ViewBridge(geometryView.valueManager)
            val writer = ElementPropertyWriter()
            writer.writeStrokeAndFill(element, valueManager, elementName)

            val labelIterator = requestBuilder.labelIterator()
            val vertex1 = labelIterator.next()
            val vertex2 = labelIterator.next()
            val vertex3 = labelIterator.next()
            val vertex4 = labelIterator.next()
            // Copies the fourth label's point into a separate layer, so PolygonVertex4 is bound to
            // that layer rather than to the selected label.
            val pointVertex = valueManager.addPointLayer(0, vertex4.point)

            element.findSlot("PolygonVertex1").bind(vertex1)
            element.findSlot("PolygonVertex2").bind(vertex2)
            element.findSlot("PolygonVertex3").bind(vertex3)
            element.findSlot("PolygonVertex4").bind(pointVertex)
            element.findSlot("DoubleArea").bind(valueManager.addDoubleLayer())
            element.findSlot("DoublePerimeter").bind(valueManager.addDoubleLayer())

            // Only three entries are read here although four labels were read above, so the fourth
            // collected point is not passed to the action.
            val pointIterator = requestBuilder.pointIterator()
            val point1 = pointIterator.next()
            val point2 = pointIterator.next()
            val point3 = pointIterator.next()
            // Built from pointVertex, the same layer bound to PolygonVertex4.
            val pointElement = AppUtils.createFreePoint(geometryView, pointVertex)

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
