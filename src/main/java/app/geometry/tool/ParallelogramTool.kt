/*
 * Builds a TriangleElement from a complete selection, with four vertex slots plus area and
 * perimeter, and records it as one ElementEditAction. Three vertex slots take labels from the
 * PointCollector, and the fourth takes a new layer from addColorLayer(1), which
 * AppUtils.createFreePoint also turns into a free point. The action receives the three collected
 * points and that free point as two separate lists. An incomplete selection creates and records
 * nothing.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.io.GeometryIoUtils
import app.geometry.polygon.TriangleElement
import app.lottie.ViewBridge
import app.polygon.PolygonElement
import app.text.StringChecks
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class ParallelogramTool : GeometryTool {
    companion object {
        /**
         * Joining the prefix and part with one space gives "assemble parallelogram" for the part
         * parallelogram.
         */
        val commandName: String = run {
            val builder = StringBuilder("assemble")
            for (part in GeometryIoUtils.singletonListOf("parallelogram")) {
                // An empty part or one with a space gives an empty name.
                if (part.isEmpty() || StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }

    override fun apply(context: ActionContext, mode: Int, rawInteraction: InteractHandler): GeometryTool {
        val geometryView = context.geometryView as GeometryView
        val selectedElements = geometryView.elementManager.resolveScope("[scope_selected]")

        // Every selected element is offered before isComplete is checked, so the result depends on
        // the whole selection.
        val requestBuilder = PointCollector(3, 1)
        for (element in selectedElements) {
            requestBuilder.collect(element)
        }

        if (requestBuilder.isComplete()) {
            val element = TriangleElement(geometryView)
            val elementName = geometryView.elementManager.nextLabel(element.typeName)
            val valueManager = ViewBridge(geometryView.valueManager)
            val writer = ElementPropertyWriter()
            writer.writeStrokeAndFill(element, valueManager, elementName)

            val labelIterator = requestBuilder.labelIterator()
            val vertex1 = labelIterator.next()
            val vertex2 = labelIterator.next()
            val vertex3 = labelIterator.next()
            // vertex4 is not picked from the selection; it is a new layer, and the same object is
            // later passed to createFreePoint.
            val vertex4 = valueManager.addColorLayer(1)

            element.findSlot("PolygonVertex1").bind(vertex1)
            element.findSlot("PolygonVertex2").bind(vertex2)
            element.findSlot("PolygonVertex3").bind(vertex3)
            element.findSlot("PolygonVertex4").bind(vertex4)
            element.findSlot("DoubleArea").bind(valueManager.addDoubleLayer())
            element.findSlot("DoublePerimeter").bind(valueManager.addDoubleLayer())

            // The point iterator is read three times, in the same order as the label iterator.
            val pointIterator = requestBuilder.pointIterator()
            val point1 = pointIterator.next()
            val point2 = pointIterator.next()
            val point3 = pointIterator.next()
            val pointElement = AppUtils.createFreePoint(geometryView, vertex4)

            val polygonController = PolygonElement(geometryView, element)
            val viewAction = ElementEditAction(
                geometryView, polygonController,
                listOf(point1, point2, point3),
                GeometryIoUtils.singletonListOf(pointElement)
            )
            geometryView.actionManager.recordCommand(viewAction)
        }
        // Returns this instance whether or not a shape was recorded.
        return this
    }
}
