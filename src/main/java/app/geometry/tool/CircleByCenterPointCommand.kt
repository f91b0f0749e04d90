/*
 * Creates a circle from two selected points, a center and a point on the circle, and records it
 * through the view's action manager. apply gathers the selection into a PointCollector and stops
 * unless it is complete. It then builds the definition, takes a fresh label, writes stroke and
 * fill, binds the collected labels and new double layers, and wraps it all in a CircleElement.
 */
package app.geometry.tool

import app.action.ElementEditAction
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.geometry.circle.CircleByCenterPointDef
import app.geometry.circle.CircleElement
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler

class CircleByCenterPointCommand : GeometryTool {
    override fun apply(context: ActionContext, action: Int, handler: InteractHandler): GeometryTool {

        val geometryView = (context.view as GeometryView)
        val selections = geometryView.elementManager.resolveScope("[scope_selected]") as List<GeometryElement>
        val centerCollector = PointCollector(2, 1)
        for(element in selections) {
            centerCollector.collect(element)
        }
        // When the selection is incomplete, nothing is created or recorded; every path through
        // apply returns this same tool.
        if (!centerCollector.isComplete()) return this


        val constraint = CircleByCenterPointDef(geometryView)

        val name = geometryView.elementManager.nextLabel(constraint.typeName)

        val bridge = ViewBridge(geometryView.valueManager)

        ElementPropertyWriter().writeStrokeAndFill(constraint, bridge, name)

        val p = centerCollector.pointIterator()
        val c = p.next()
        val p0 = p.next()

        // Which selected point becomes the center follows the order the collector's label iterator
        // yields, with no further check here.
        val i = centerCollector.labelIterator()
        val elqCenter = i.next()
        val elqPoint = i.next()


        constraint.findSlot("CircleCenter").bind(elqCenter)
        constraint.findSlot("CirclePoint").bind(elqPoint)
        constraint.findSlot("CircleRadius").bind(bridge.addDoubleLayer())
        constraint.findSlot("DoubleArea").bind(bridge.addDoubleLayer())
        constraint.findSlot("DoublePerimeter").bind(bridge.addDoubleLayer())


        val element = CircleElement(geometryView, constraint)

        // The two collected points are the edit's inputs; the last list is empty here, while the
        // three-point command puts its generated center there.
        geometryView.actionManager.recordCommand(ElementEditAction(geometryView, element, listOf(c, p0), emptyList()))
        return this
    }

    companion object {
        // Joins the group and the command parts with spaces; a rejected part yields an empty name.
        @JvmField
        val commandName: String = run {
            val parts = listOf("circle_by_center_point")
            val builder = StringBuilder("assemble")
            for (part in parts) {
                // Here the single part gives "assemble circle_by_center_point".
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
