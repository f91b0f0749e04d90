/*
 * Builds a two-point line from the current selection and records it through the view's action
 * manager. apply offers each selected element to a point collector; only when the collector
 * reports complete does it create the line, name it with the next label for its type, write its
 * stroke, bind the two collected labels to Point1 and Point2 and new double layers to the slope
 * and intercept slots, then record it with both source points.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineElement
import app.geometry.line.TwoPointLine
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class LineByPointsTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("line_by_points")) {
                // an empty or rejected word leaves the label empty
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) return@run ""
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }

    /**
     * Returns this tool whether or not a line was made; layoutId and interactHandler are not read.
     */
    override fun apply(ctx: ActionContext, layoutId: Int, interactHandler: InteractHandler): GeometryTool {
        val geometryView = ctx.view as GeometryView
        val elements = geometryView.elementManager.resolveScope("[scope_selected]")
        //查找用来确定直线的两个点
        val collector = PointCollector(2, 1)
        for (element in elements) {
            collector.collect(element as GeometryElement)
        }
        if (collector.isComplete()) {
            val lineElement = TwoPointLine(geometryView)
            val lineIndex = geometryView.elementManager.nextLabel(lineElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(lineElement, elementWriter, lineIndex)
            // Labels come out in collection order, so the first collected point fills Point1;
            // fewer than two entries would make next throw.
            val iterator = collector.labelIterator()
            val g1 = iterator.next() as ElementValue
            val g2 = iterator.next() as ElementValue
            lineElement.findSlot("Point1").bind(g1)
            lineElement.findSlot("Point2").bind(g2)
            lineElement.findSlot("LineSlopeK").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionA").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionB").bind(elementWriter.addDoubleLayer())
            val points = collector.pointIterator()
            val s1 = points.next() as GeometryElement
            val s2 = points.next() as GeometryElement
            val lineGeometryElement = LineElement(geometryView, lineElement)
            // The two collected point elements are passed to the edit action in collection order,
            // with an empty final list.
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, lineGeometryElement, listOf(s1, s2), emptyList()))
        }
        return this
    }
}
