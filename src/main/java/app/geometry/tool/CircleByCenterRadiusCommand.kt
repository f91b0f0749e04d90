/*
 * Creates a circle from one selected center point and one selected element that supplies the
 * radius, and records it through the view's action manager. apply scans the selection once,
 * feeding each element to a PointCollector and queueing radius candidates with their slot values.
 * It goes on only when the collector is complete and exactly one candidate was queued. The radius
 * slot takes the candidate's value, while area and perimeter get new double layers.
 */
package app.geometry.tool

import app.action.ElementEditAction
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.circle.CircleByCenterRadiusDef
import app.geometry.circle.CircleElement
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import java.util.LinkedList

class CircleByCenterRadiusCommand : GeometryTool {
    override fun apply(context: ActionContext, action: Int, handler: InteractHandler): GeometryTool {

        val geometryView = (context.view as GeometryView)
        val selections = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>

        val pointCollector = PointCollector(1, 1)
        // Only this queue's size is checked later; the values used for binding live in
        // radiusQueueArgs, added in the same order.
        val radiusQueue = LinkedList<GeometryElement>()
        val radiusQueueArgs = LinkedList<ElementValue>()

        for(element in selections) {
            pointCollector.collect(element)
            // elements of type 983300 carry the radius in their "Double" slot
            if (983300 == element.element.styleBits) {
                radiusQueue.addLast(element)
                radiusQueueArgs.addLast(element.element.findSlot("Double").value)
            }
        }
        // Selecting two radius elements gives a size of 2, so the command returns without creating
        // anything, just as it does with none.
        if (!pointCollector.isComplete() || 1 != radiusQueue.size) return this


        val constraint = CircleByCenterRadiusDef(geometryView)

        val name = geometryView.elementManager.nextLabel(constraint.typeName)

        val bridge = ViewBridge(geometryView.valueManager)

        ElementPropertyWriter().writeStrokeAndFill(constraint, bridge, name)

        val radius = radiusQueueArgs.iterator().next()
        val center = pointCollector.labelIterator().next()

        constraint.findSlot("CircleCenter").bind(center)
        // Unlike the center-and-point command, the radius here is the selected element's existing
        // value, not a new layer.
        constraint.findSlot("CircleRadius").bind(radius)
        constraint.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
        constraint.findSlot("DoublePerimeter").bind(bridge.addDoubleLayer())

        val origin = pointCollector.pointIterator().next()

        val element = CircleElement(geometryView, constraint)

        // Only the center point is listed as an input of the edit; the radius element is not in
        // that list.
        geometryView.actionManager.recordCommand(ElementEditAction(geometryView, element, listOf(origin), emptyList()))
        return this
    }

    companion object {
        // Joins the group and the command parts with spaces; a rejected part yields an empty name.
        @JvmField
        val commandName: String = run {
            val parts = listOf("circle_by_center_radius")
            val builder = StringBuilder("assemble")
            for (part in parts) {
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
