/*
 * Creates a point element from one selected point and one selected line, binding the line's three
 * values alongside the point, and records it through the view's action manager. apply runs every
 * selected element through two PointCollectors and needs both to be complete. Unlike the circle
 * commands, it writes no stroke and fill; it binds flags, label and a radius range layer itself,
 * reading the radius cap from the profile, and wraps the definition in an ElementWrapper.
 */
package app.geometry.tool

import app.action.ElementEditAction
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.PointElement
import app.lottie.ViewBridge
import app.profile.ProfileBundle
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler

class ProjectionPointAction : GeometryTool {
    override fun apply(context: ActionContext, action: Int, handler: InteractHandler): GeometryTool {

        val geometryView = (context.view as GeometryView)
        val selections = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
        val pointRestraint = PointCollector(1, 1)
        val lineRestraint = PointCollector(1, 2)
        for(element in selections) {
            pointRestraint.collect(element)
            // Each element goes to both collectors, so whether an element counts as the point or
            // the line is left to the collectors.
            lineRestraint.collect(element)
        }
        if (!pointRestraint.isComplete() || !lineRestraint.isComplete()) return this

        val constraint = PointElement(geometryView)

        val name = geometryView.elementManager.nextLabel(constraint.typeName)

        val bridge = ViewBridge(geometryView.valueManager)

        val profile = App.instance.profile
        // With no profile, or no bundle of that class, the cast yields null and a ProfileBundle
        // built with null supplies maxPointRadius instead.
        val bundle = profile?.getBundle(ProfileBundle::class) as ProfileBundle? ?: ProfileBundle(null)
        val maxRadius = bundle.maxPointRadius


        constraint.findSlot("ElementFlags").bind(bridge.addIndexLayer(4))
        constraint.findSlot("ElementLabel").bind(bridge.addStringLayer(name))
        constraint.findSlot("PointRadius").bind(bridge.addRangeLayer(10, 100, maxRadius))

        val p = pointRestraint.pointIterator().next()
        val l = lineRestraint.pointIterator().next()
        
        val elqPoint = pointRestraint.labelIterator().next()
        // the line supplies slope and both interceptions in this order
        val lineArguments = lineRestraint.labelIterator()
        val elqK = lineArguments.next()
        val elqA = lineArguments.next()
        val elqB = lineArguments.next()

        
        constraint.findSlot("Point").bind(elqPoint)
        constraint.findSlot("LineSlopeK").bind(elqK)
        constraint.findSlot("LineInterceptionA").bind(elqA)
        constraint.findSlot("LineInterceptionB").bind(elqB)
        // The coordinate and polar slots start as new layers; nothing from the selection feeds
        // them.
        constraint.findSlot("PointCoordinate").bind(bridge.addColorLayer(1))
        constraint.findSlot("PointPolar").bind(bridge.addEmptyLayer())


        val element = ElementWrapper(geometryView, constraint)

        // The edit's inputs are the first point from each collector, the selected point and then
        // the line.
        geometryView.actionManager.recordCommand(ElementEditAction(geometryView, element, listOf(p, l), emptyList()))
        return this
    }

    companion object {
        // Joins the group and the command parts with spaces; a rejected part yields an empty name.
        @JvmField
        val commandName: String = run {
            val parts = listOf("projection_point")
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
