/*
 * Creates a ParallelLine from elements gathered by two point collectors with different settings.
 * apply offers every selected element to both collectors. When both report complete, it binds the
 * first collector's first label to Point and the second collector's first label to LineSlopeK,
 * adds new double layers for both intercepts, and records the wrapped line with the first
 * collected element of each collector as its sources.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.line.LineElement
import app.geometry.line.ParallelLine
import app.lottie.ViewBridge
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class ParallelLineTool : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("assemble")
            for (word in listOf("parallel_line")) {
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
        val collector2 = PointCollector(1, 2)
        // Each element is offered to both collectors in the same pass; what each one keeps is
        // decided inside PointCollector.
        for (element in elements) {
            val geometry = element as GeometryElement
            collector.collect(geometry)
            collector2.collect(geometry)
        }
        // If either collector is incomplete, nothing is created and the tool just returns itself.
        if (collector.isComplete() && collector2.isComplete()) {
            val lineElement = ParallelLine(geometryView)
            val lineIndex = geometryView.elementManager.nextLabel(lineElement.typeName)
            val elementWriter = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStroke(lineElement, elementWriter, lineIndex)
            val g1 = collector.labelIterator().next() as ElementValue
            // Only the first label of the second collector is used, whatever else it gathered.
            val g2 = collector2.labelIterator().next() as ElementValue
            lineElement.findSlot("Point").bind(g1)
            lineElement.findSlot("LineSlopeK").bind(g2)
            lineElement.findSlot("LineInterceptionA").bind(elementWriter.addDoubleLayer())
            lineElement.findSlot("LineInterceptionB").bind(elementWriter.addDoubleLayer())
            // The source list holds the first element of each collector, with the first
            // collector's element first.
            val s1 = collector.pointIterator().next() as GeometryElement
            val s2 = collector2.pointIterator().next() as GeometryElement
            val lineGeometryElement = LineElement(geometryView, lineElement)
            geometryView.actionManager.recordCommand(ElementEditAction(geometryView, lineGeometryElement, listOf(s1, s2), emptyList()))
        }
        return this
    }
}
