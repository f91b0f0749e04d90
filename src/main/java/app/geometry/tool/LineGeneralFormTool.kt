/*
 * Creates a line in general form from exactly three selected elements whose styleBits equal
 * 983300. apply keeps those elements in selection order along with the value of each one's
 * "Double" slot. When three were found, it binds those values to the A, B and C coefficient slots,
 * adds new double layers for the slope and both intercepts, and records the wrapped line.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineElement
import app.geometry.line.LineGeneralForm
import app.lottie.ViewBridge
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class LineGeneralFormTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("line_by_general_form")) {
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
        // geometries is read only for its count; the bound values come from addition, which stays
        // index-aligned with it.
        val geometries = LinkedList<GeometryElement>()
        val addition = LinkedList<Any?>()
        for (element in elements) {
            val geometry = element as GeometryElement
            if (983300 == geometry.element.styleBits) {
                geometries.addLast(geometry)
                addition.addLast(geometry.element.findSlot("Double").value)
            }
        }
        // The count must be exactly three: with two or four matching elements nothing is built,
        // and the tool is still returned.
        if (3 == geometries.size) {
            val lineElement = LineGeneralForm(geometryView)
            val lineIndex = geometryView.elementManager.nextLabel(lineElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(lineElement, elementWriter, lineIndex)
            // Values are taken in selection order, so the first matching element becomes A; a null
            // or non-ElementValue slot value makes the cast throw.
            val addeds = addition.iterator()
            val ga = addeds.next() as ElementValue
            val gb = addeds.next() as ElementValue
            val gc = addeds.next() as ElementValue
            lineElement.findSlot("LineGeneralA").bind(ga)
            lineElement.findSlot("LineGeneralB").bind(gb)
            lineElement.findSlot("LineGeneralC").bind(gc)
            lineElement.findSlot("LineSlopeK").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionA").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionB").bind(elementWriter.addDoubleLayer())
            val lineGeometryElement = LineElement(geometryView, lineElement)
            // Both lists passed to the edit action are empty, so the coefficient elements are not
            // handed over, unlike in the point-based tools.
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, lineGeometryElement, emptyList(), emptyList()))
        }
        return this
    }
}
