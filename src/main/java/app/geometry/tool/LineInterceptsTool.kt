/*
 * Creates a line from its two intercepts, taken from exactly two selected elements whose styleBits
 * equal 983300. apply gathers each such element's "Double" slot value in selection order. When
 * exactly two were found, it binds the first to LineInterceptionA and the second to
 * LineInterceptionB, adds a new double layer for the slope, and records the wrapped line.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineByInterceptionsForm
import app.geometry.line.LineElement
import app.lottie.ViewBridge
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class LineInterceptsTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("line_by_intercepts")) {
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
        val geometries = LinkedList<GeometryElement>()
        val addition = LinkedList<Any?>()
        for (element in elements) {
            val geometry = element as GeometryElement
            if (983300 == geometry.element.styleBits) {
                geometries.addLast(geometry)
                addition.addLast(geometry.element.findSlot("Double").value)
            }
        }
        // Exactly two matches are required; one or three leaves the view unchanged, and the method
        // still returns this tool.
        if (2 == geometries.size) {
            val lineElement = LineByInterceptionsForm(geometryView)
            val lineIndex = geometryView.elementManager.nextLabel(lineElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(lineElement, elementWriter, lineIndex)
            val addeds = addition.iterator()
            // Order matters: selecting the element holding 2 before the one holding 5 gives A = 2
            // and B = 5, and the reverse gives A = 5 and B = 2.
            val ga = addeds.next() as ElementValue
            val gb = addeds.next() as ElementValue
            lineElement.findSlot("LineInterceptionA").bind(ga)
            lineElement.findSlot("LineInterceptionB").bind(gb)
            lineElement.findSlot("LineSlopeK").bind(elementWriter.addDoubleLayer())
            val lineGeometryElement = LineElement(geometryView, lineElement)
            // No source elements are passed to the edit action; only the new line is recorded.
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, lineGeometryElement, emptyList(), emptyList()))
        }
        return this
    }
}
