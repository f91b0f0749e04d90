/*
 * Creates a line from one point and a slope value. apply feeds each selected element to a point
 * collector and separately checks whether its styleBits equal 983300, keeping that element's
 * "Double" slot value. When the collector is complete and exactly one such value exists, the
 * point's label fills the Point slot, the value fills LineSlopeK, both intercepts get new double
 * layers, and the line is recorded with the point as its only source element.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineByPointSlopeForm
import app.geometry.line.LineElement
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext
import java.util.LinkedList

class LinePointSlopeTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("line_by_point_slope")) {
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
        val collector = PointCollector(1, 1)
        val geometries = LinkedList<GeometryElement>()
        val addition = LinkedList<Any?>()
        for (element in elements) {
            val geometry = element as GeometryElement
            // Every element is offered to both the collector and the style test in the same pass.
            collector.collect(geometry)
            if (983300 == geometry.element.styleBits) {
                geometries.addLast(geometry)
                addition.addLast(geometry.element.findSlot("Double").value)
            }
        }
        // Two slope-valued elements fail the exact-one test even if a point was found.
        if (collector.isComplete() && 1 == geometries.size) {
            val lineElement = LineByPointSlopeForm(geometryView)
            val lineIndex = geometryView.elementManager.nextLabel(lineElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(lineElement, elementWriter, lineIndex)
            // Only the first label and the first point are read, each from its own iterator call.
            val g1 = collector.labelIterator().next() as ElementValue
            val addeds = addition.iterator()
            val g2 = addeds.next() as ElementValue
            lineElement.findSlot("Point").bind(g1)
            lineElement.findSlot("LineSlopeK").bind(g2)
            lineElement.findSlot("LineInterceptionA").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionB").bind(elementWriter.addDoubleLayer())
            val s1 = collector.pointIterator().next() as GeometryElement
            val lineGeometryElement = LineElement(geometryView, lineElement)
            // The point element goes to the edit action; the slope element is not passed.
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, lineGeometryElement, listOf(s1), emptyList()))
        }
        return this
    }
}
