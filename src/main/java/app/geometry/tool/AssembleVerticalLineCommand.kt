/*
 * Builds a vertical line from the selection with two collectors that are fed the same elements,
 * one supplying the point and one the slope source. The line is created only when both collectors
 * report completion. It takes the first label from each collector for its Point and LineSlopeK1
 * slots and gets fresh double layers for the slope and both interceptions. It is then recorded
 * with the two collected elements as inputs.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import geometry.construction.ActionContext
import app.geometry.line.VerticalLine
import app.geometry.line.LineElement as VerticalLineElement
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler

class AssembleVerticalLineCommand : GeometryTool {

    override fun apply(context: ActionContext, type: Int, interactHandler: InteractHandler): GeometryTool {
        val geometryView = context.host as GeometryView
        val selectedElementList = geometryView.elementManager.resolveScope("[scope_selected]")
        val pointCollector = PointCollector(1, 1)
        val slopeCollector = PointCollector(1, 2)
        for (element in selectedElementList) {
            pointCollector.collect(element)
            slopeCollector.collect(element)
        }
        // If either collector is incomplete, nothing is built and the tool returns itself.
        if (pointCollector.isComplete() && slopeCollector.isComplete()) {
            val candidate = VerticalLine(geometryView)
            val name = geometryView.elementManager.nextLabel(candidate.typeName)
            val bridge = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(candidate, bridge, name)
            // Only the first label of each collector is read, and any further labels are ignored.
            val firstValue = pointCollector.labelIterator().next()
            val secondValue = slopeCollector.labelIterator().next()
            candidate.findSlot("Point").bind(firstValue)
            candidate.findSlot("LineSlopeK1").bind(secondValue)
            // These three slots each get a separate new double layer rather than a collected
            // value.
            candidate.findSlot("LineSlopeK").bind(bridge.addDoubleLayer())
            candidate.findSlot("LineInterceptionA").bind(bridge.addDoubleLayer())
            candidate.findSlot("LineInterceptionB").bind(bridge.addDoubleLayer())
            // Inputs are listed in the same order as the labels: point collector first, then slope
            // collector.
            val firstGeometryElement = pointCollector.pointIterator().next()
            val secondGeometryElement = slopeCollector.pointIterator().next()
            val geometryElement = VerticalLineElement(geometryView, candidate)
            val action = ElementEditAction(
                geometryView,
                geometryElement,
                listOf(firstGeometryElement, secondGeometryElement),
                emptyList()
            )
            geometryView.actionManager.recordCommand(action)
        }
        return this
    }

    companion object {

        const val assembleVerticalLineName =
            "assemble vertical_line"
    }

}
