/*
 * Creates a line in slope-intercept form from exactly two selected elements whose styleBits equal
 * 983300. apply collects their "Double" slot values in selection order. When there are exactly
 * two, it binds the first to LineSlopeK and the second to LineInterceptionB, gives
 * LineInterceptionA a new double layer, and records the wrapped line with no source elements.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineBySlopeInterception
import app.geometry.line.LineElement
import app.lottie.ViewBridge
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class LineSlopeInterceptTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("line_by_slope_intercept")) {
                // an empty or rejected word leaves the label empty
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) return@run ""
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }

    override fun apply(ctx: ActionContext, layoutId: Int, interactHandler: InteractHandler): GeometryTool {
        val geometryView = ctx.view as GeometryView
        val elements = geometryView.elementManager.resolveScope("[scope_selected]")
        // addeds holds the matching elements and is read only for its size; addition holds their
        // slot values in the same order.
        val addeds = LinkedList<GeometryElement>()
        val addition = LinkedList<Any?>()
        for (element in elements) {
            val geometry = element as GeometryElement
            if (983300 == geometry.element.styleBits) {
                addeds.addLast(geometry)
                addition.addLast(geometry.element.findSlot("Double").value)
            }
        }
        // Any other count, such as one or three, creates and records nothing.
        if (2 == addeds.size) {
            val slopeElement = LineBySlopeInterception(geometryView)
            val slopeIndex = geometryView.elementManager.nextLabel(slopeElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            // writeStroke runs with the label index before any slot is bound.
            ElementPropertyWriter().writeStroke(slopeElement, elementWriter, slopeIndex)
            val iterator = addition.iterator()
            // Selection order decides the roles: picking values 2 then 3 gives slope 2 and
            // LineInterceptionB 3.
            val g1 = iterator.next() as ElementValue
            val g2 = iterator.next() as ElementValue
            slopeElement.findSlot("LineSlopeK").bind(g1)
            slopeElement.findSlot("LineInterceptionB").bind(g2)
            slopeElement.findSlot("LineInterceptionA").bind(elementWriter.addDoubleLayer())
            val slopeGeometryElement = LineElement(geometryView, slopeElement)
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, slopeGeometryElement, emptyList(), emptyList()))
        }
        return this
    }
}
