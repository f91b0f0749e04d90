/*
 * Creates a circle through three selected points, adds its center as a new free point, and records
 * both as one edit through the view's action manager. apply goes on only when the PointCollector
 * is complete and binds the three collected labels. It creates one layer that is bound as the
 * circle's center and also handed to the new free point, so both use that same layer.
 */
package app.geometry.tool

import app.action.ElementEditAction
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.circle.CircleByThreePoints
import app.geometry.circle.CircleElement
import app.lottie.ViewBridge
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler

class CircleByThreePointsCommand : GeometryTool {
    override fun apply(context: ActionContext, action: Int, handler: InteractHandler): GeometryTool {

        val geometryView = (context.view as GeometryView)
        val selections = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
        val pointCollector = PointCollector(3, 1)
        for(element in selections) {
            pointCollector.collect(element)
        }
        if (!pointCollector.isComplete()) return this


        val constraint = CircleByThreePoints(geometryView)

        val name = geometryView.elementManager.nextLabel(constraint.typeName)

        val bridge = ViewBridge(geometryView.valueManager)

        ElementPropertyWriter().writeStrokeAndFill(constraint, bridge, name)

        val iP = pointCollector.labelIterator()
        val p1 = iP.next()
        val p2 = iP.next()
        // The labels bind to Point1 to Point3 in the order the collector yields them.
        val p3 = iP.next()

        val circleCenter = bridge.addColorLayer(1)

        constraint.findSlot("Point1").bind(p1)
        constraint.findSlot("Point2").bind(p2)
        constraint.findSlot("Point3").bind(p3)

        constraint.findSlot("CircleCenter").bind(circleCenter)
        // Radius, area and perimeter are not given by the selection, so each gets its own new
        // double layer.
        constraint.findSlot("CircleRadius").bind(bridge.addDoubleLayer())
        constraint.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
        constraint.findSlot("DoublePerimeter").bind(bridge.addDoubleLayer())


        val ip = pointCollector.pointIterator()
        val pn1 = ip.next()
        val pn2 = ip.next()
        // These point objects, not the labels, are the edit's inputs, again in collector order.
        val pn3 = ip.next()


        // the computed center is added as its own point element
        val cp = AppUtils.createFreePoint(geometryView, circleCenter)
        val element = CircleElement(geometryView, constraint)

        // The free center point goes in the fourth list, apart from the three inputs; the two
        // circle commands that take a selected center leave that list empty.
        geometryView.actionManager.recordCommand(ElementEditAction(geometryView, element, listOf(pn1, pn2, pn3), listOf(cp)))
        return this
    }

    companion object {
        // Joins the group and the command parts with spaces; a rejected part yields an empty name.
        @JvmField
        val commandName: String = run {
            val parts = listOf("circle_by_three_points")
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
