/*
 * Builds a QuadrilateralWithCentroid from a complete selection and records it as one
 * ElementEditAction with a PolygonController. Two labels come from the PointCollector: the first
 * fills PolygonCentroid, the second fills PolygonVertex1, and the remaining three vertex slots get
 * new layers from addColorLayer(1). Each of those three layers is turned into a free point, so the
 * action receives two collected points and three free points. An incomplete selection creates and
 * records nothing.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element2.ElementPropertyWriter
import app.geometry.io.GeometryIoUtils
import app.geometry.polygon.QuadrilateralWithCentroid
import app.lottie.ViewBridge
import app.polygon.PolygonController
import app.text.StringChecks
import app.util.AppUtils
import app.validate.PointCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

class SquareTool : GeometryTool {
    companion object {
        /**
         * Joining the prefix and part with one space gives "assemble square" for the part square.
         */
        val commandName: String = run {
            val builder = StringBuilder("assemble")
            for (part in GeometryIoUtils.singletonListOf("square")) {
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

        // The collector is built with 2 as its first argument, matching the two labels and two
        // points read below.
        val requestBuilder = PointCollector(2, 1)
        for (element in selectedElements) {
            requestBuilder.collect(element)
        }

        if (requestBuilder.isComplete()) {
            val element = QuadrilateralWithCentroid(geometryView)
            val elementName = geometryView.elementManager.nextLabel(element.typeName)
            val valueManager = ViewBridge(geometryView.valueManager)
            val writer = ElementPropertyWriter()
            writer.writeStrokeAndFill(element, valueManager, elementName)

            val labelIterator = requestBuilder.labelIterator()
            val point1 = labelIterator.next()
            val point2 = labelIterator.next()
            val point3 = valueManager.addColorLayer(1)
            val point4 = valueManager.addColorLayer(1)
            val point5 = valueManager.addColorLayer(1)

            // The first selected label is bound to the centroid slot rather than a vertex, so
            // selection order decides which item becomes the centroid.
            element.findSlot("PolygonCentroid").bind(point1)
            element.findSlot("PolygonVertex1").bind(point2)
            element.findSlot("PolygonVertex2").bind(point3)
            element.findSlot("PolygonVertex3").bind(point4)
            element.findSlot("PolygonVertex4").bind(point5)

            element.findSlot("DoubleArea").bind(valueManager.addDoubleLayer())
            element.findSlot("DoublePerimeter").bind(valueManager.addDoubleLayer())

            val pointIterator = requestBuilder.pointIterator()
            val vertex1 = pointIterator.next()
            val vertex2 = pointIterator.next()
            // Each free point wraps the layer bound to the matching slot: point3, point4 and
            // point5 go to PolygonVertex2 through PolygonVertex4.
            val vertex3 = AppUtils.createFreePoint(geometryView, point3)
            val vertex4 = AppUtils.createFreePoint(geometryView, point4)
            val vertex5 = AppUtils.createFreePoint(geometryView, point5)

            val elementController = PolygonController(geometryView, element)
            val viewAction = ElementEditAction(
                geometryView, elementController, listOf(vertex1, vertex2),
                listOf(vertex3, vertex4, vertex5)
            )
            geometryView.actionManager.recordCommand(viewAction)
        }
        // Returns this instance whether or not a shape was recorded.
        return this
    }
}
