package app.geometry.tool

import app.action.ElementEditAction
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import geometry.construction.ActionContext
import app.lottie.ViewBridge
import app.polygon.Polygon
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
        val selectedElementList = geometryView.elementSelection["[scope_selected]"].asList()
        val elementCollector = ElementCollector(2)
        for (element in selectedElementList) {
            elementCollector.collect(element)
        }
        // No polygon is built unless the collector reports complete.
        if (elementCollector.isComplete()) {
            val candidate = Polygon(geometryView)
            val name = geometryView.elementManager.nextLabel(candidate.typeName)
            val bridge = ViewBridge(geometryView.valueManager)
            ElementPropertyWriter().writeStrokeAndFill(candidate, bridge, name)
            // Labels are read by index, so this cast requires an ArrayList; any other list type
            // throws ClassCastException.
            val labelList = elementCollector.labels as ArrayList<*>
            val pointCount = labelList.size
            val sideCount = candidate["PolygonSideCount"]
            sideCount.bindInput(bridge.addRangeLayer(3, 50, 5))
            // Slots are sized to the label count before the vertices are bound.
            candidate.setSlot(pointCount)
            for (index in 0 until pointCount) {
                // Vertex names are 1-based: three labels bind PolygonVertex1 through
                // PolygonVertex3.
                val vertex =
                    candidate["PolygonVertex" + (index + 1)]
                vertex.bindInput(labelList[index] as ElementValue)
            }
            val area = candidate["DoubleArea"]
            area.bindInput(bridge.addDoubleLayer())
            val perimeter = candidate["DoublePerimeter"]
            perimeter.bindInput(bridge.addDoubleLayer())
            val geometryElement = PolygonElement(geometryView, candidate)
            val action = ElementEditAction(
                geometryView,
                geometryElement,
                elementCollector.elements as ArrayList<GeometryElement>,
                listOf()
            )
            geometryView.actionManager.recordCommand(action)
        }
        // Always returns this tool, whether or not a polygon was built.
        return this
    }

    companion object {

        const val assemblePolygonName =
            "assemble polygon"
    }

}
