/*
 * Turns the current selection into a polygon. Each selected element is offered to a collector, and
 * only when the collector reports completion is a shape created. The new shape is named, given
 * stroke and fill, and bound to its side count, vertices, area and perimeter. It is then wrapped
 * in an element and recorded with the view's action manager.
 */
package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import geometry.construction.ActionContext
import app.lottie.ViewBridge
import app.polygon.PolygonShape
import app.polygon.PolygonElement
import app.validate.ElementCollector
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler

class AssemblePolygonCommand : GeometryTool {

    override fun apply(
        context: ActionContext,
        type: Int,
        interactHandler: InteractHandler
    ): GeometryTool {
        val geometryView = context.host as GeometryView
        val selectedElementList = geometryView.elementManager.resolveScope("[scope_selected]")
        val elementCollector = ElementCollector(2)
        for (element in selectedElementList) {
            elementCollector.collect(element)
        }
        // When the collector is incomplete, nothing is built and the tool simply returns itself.
        if (elementCollector.isComplete()) {
            val candidate = PolygonShape(geometryView)
            val name = geometryView.elementManager.nextLabel(candidate.typeName)
            val bridge = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStrokeAndFill(candidate, bridge, name)
            val labelList = elementCollector.labels as ArrayList<*>
            val pointCount = labelList.size
            val sideCount = candidate.findSlot("PolygonSideCount")
            sideCount.bind(bridge.addRangeLayer(3, 50, 5))
            // Parameters for pointCount vertices are created before the loop looks up
            // PolygonVertex1 to PolygonVertexN; with three labels the loop binds PolygonVertex1,
            // PolygonVertex2 and PolygonVertex3.
            candidate.createParameters(pointCount)
            for (index in 0 until pointCount) {
                val vertex =
                    candidate.findSlot("PolygonVertex" + (index + 1))
                vertex.bind(labelList[index] as ElementValue)
            }
            val area = candidate.findSlot("DoubleArea")
            area.bind(bridge.addDoubleLayer())
            val perimeter = candidate.findSlot("DoublePerimeter")
            perimeter.bind(bridge.addDoubleLayer())
            val geometryElement = PolygonElement(geometryView, candidate)
            // The collected elements are passed as the action's inputs alongside the new element,
            // and the last argument is an empty list.
            val action = ElementEditAction(
                geometryView,
                geometryElement,
                elementCollector.elements as ArrayList<GeometryElement>,
                listOf()
            )
            geometryView.actionManager.recordCommand(action)
        }
        return this
    }

    companion object {

        const val assemblePolygonName =
            "assemble polygon"
    }

}
