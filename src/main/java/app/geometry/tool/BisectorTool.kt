/*
 * Turns a complete selection into a bisector construction. apply feeds every selected element to a
 * PointCollector, and only if the collector then reports complete does it create a
 * BisectorElement, name and style it, fill its named slots and record one ElementEditAction.
 * Labels and points come from two iterators of the same collector, read in matching order. An
 * incomplete selection creates and records nothing.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.builder.BisectorElement
import app.geometry.builder.BisectorTool as BisectorLineController
import app.geometry.io.GeometryIoUtils
import app.lottie.ViewBridge
import app.text.StringChecks
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class BisectorTool : GeometryTool {
    companion object {
        /**
         * The prefix and each part are joined by one space, so the part bisector yields "assemble
         * bisector".
         */
        val commandName: String = run {
            val builder = StringBuilder("assemble")
            for (part in GeometryIoUtils.singletonListOf("bisector")) {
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
            val element = BisectorElement(geometryView)
            // The label is requested after the element exists because nextLabel takes the
            // element's typeName.
            val elementName = geometryView.elementManager.nextLabel(element.typeName)
            val valueManager = ViewBridge(geometryView.valueManager)
            val writer = ElementPropertyWriter()
            writer.writeStroke(element, valueManager, elementName)

            val labelIterator = requestBuilder.labelIterator()
            val point1 = labelIterator.next()
            // The read order sets the binding: the first label goes to Point1, the second to
            // PointStart and the third to Point2.
            val pointStart = labelIterator.next()
            val point2 = labelIterator.next()

            element.findSlot("Point1").bind(point1)
            element.findSlot("PointStart").bind(pointStart)
            element.findSlot("Point2").bind(point2)

            // These four slots get new layers from the same ViewBridge instead of selected items.
            element.findSlot("AngleInclination").bind(valueManager.addTextLayer())
            element.findSlot("LineSlopeK").bind(valueManager.addDoubleLayer())
            element.findSlot("LineInterceptionA").bind(valueManager.addDoubleLayer())
            element.findSlot("LineInterceptionB").bind(valueManager.addDoubleLayer())

            val pointIterator = requestBuilder.pointIterator()
            val startPoint = pointIterator.next()
            val endPoint = pointIterator.next()

            val point3 = pointIterator.next()

            // The controller wraps the same element whose slots were just bound, and the action
            // gets the three collected points and an empty second list.
            val lineController = BisectorLineController(geometryView, element)
            val viewAction = ElementEditAction(
                geometryView, lineController, listOf(startPoint, endPoint, point3),
                emptyList()
            )
            geometryView.actionManager.recordCommand(viewAction)
        }
        // The same tool instance is returned whether or not anything was built.
        return this
    }
}
