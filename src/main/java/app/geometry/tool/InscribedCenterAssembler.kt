/*
 * Builds an incenter point from the selection, either from one selected polygon or from three
 * points gathered by a PointCollector. apply sorts the selected elements into polygon candidates
 * and the collector, then creates an IncenterElement and labels and styles it through
 * ElementPropertyWriter. It binds three point slots and two layer slots, wraps the element in an
 * ElementWrapper and records one ElementEditAction listing the elements it depends on. The polygon
 * path takes precedence, and the point path runs only when the polygon count is not exactly one.
 */
package app.geometry.tool

import app.action.ElementEditAction
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.InteractHandler
import app.geometry.constraint.ElementWrapper
import app.geometry.constraint.IncenterElement
import geometry.construction.ActionContext
import app.element.GeometryElement
import app.element2.ElementPropertyWriter
import app.element2.ElementValue
import app.geometry.GeometryUtils
import app.polygon.PolygonController
import app.validate.PointCollector
import app.lottie.ViewBridge as ViewValueStore
import java.util.LinkedList

/**
 * 内心构造
 */
class InscribedCenterAssembler : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("assemble")
            // Yields "assemble inscribed_center"; an empty part, or one failing the occursIn check
            // with a space, makes it empty.
            for (part in listOf("inscribed_center")) {
                // 任一部分无效时命令为空
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }

    override fun apply(actionContext: ActionContext, param: Int, handler: InteractHandler): GeometryTool {
        val geometryView: GeometryView = actionContext.geometryView as GeometryView
        val elements: List<GeometryElement> =
            geometryView.elementManager.resolveScope("[scope_selected]")

        val polygon: LinkedList<GeometryElement> = LinkedList()

        // Every selected element is passed to collect, polygons included; isComplete and the two
        // iterators below read back what it gathered.
        val points: PointCollector = PointCollector(3, 1)
        elements.forEach { element ->
            if (element is PolygonController) {
                polygon.addLast(element)
            }
            points.collect(element)
        }

        val viewValueStore: ViewValueStore = ViewValueStore(geometryView.valueManager)
        val elementProperty: ElementPropertyWriter = ElementPropertyWriter()

        // With two or more polygons this check fails and the point path is tried instead.
        if (1 == polygon.size) {
            val iterator: Iterator<GeometryElement> = polygon.iterator()
            val element: GeometryElement = iterator.next()
            // A polygon whose styleBits is one of these four codes gets no incenter; the method
            // returns before anything is created or labeled.
            if (
                133122 == element.element.styleBits
                || 132870 == element.element.styleBits
                || 132611 == element.element.styleBits
                || 132610 == element.element.styleBits
            ) {
                return this
            }
            // The label comes from nextLabel for this element's typeName and is written with the
            // point style before any slot is bound.
            val targetElement = IncenterElement(geometryView)
            elementProperty.writePointStyle(
                targetElement,
                viewValueStore,
                geometryView.elementManager.nextLabel(targetElement.typeName),
                true
            )
            // The incenter takes the polygon's vertices named PolygonVertex1 to PolygonVertex3 as
            // its three points, in that order.
            val v1 = GeometryUtils.findVertex(element, "PolygonVertex1")
            val v2 = GeometryUtils.findVertex(element, "PolygonVertex2")
            val v3 = GeometryUtils.findVertex(element, "PolygonVertex3")
            targetElement.findSlot("Point1").bind(v1)
            targetElement.findSlot("Point2").bind(v2)
            targetElement.findSlot("Point3").bind(v3)
            // Coordinate and polar slots get new layers from the value store: a color layer
            // created with 1, and an empty layer.
            targetElement.findSlot("PointCoordinate")
                .bind(viewValueStore.addColorLayer(1))
            targetElement.findSlot("PointPolar")
                .bind(viewValueStore.addEmptyLayer())

            val targetElementWrapper: ElementWrapper = ElementWrapper(geometryView, targetElement)
            
            // Only the polygon is listed as a source element, and the second list passed is empty.
            geometryView.actionManager.recordCommand(
                ElementEditAction(
                    geometryView,
                    targetElementWrapper,
                    listOf(element),
                    emptyList()
                )
            )
        } else if (points.isComplete()) {
            val targetElement = IncenterElement(geometryView)
            elementProperty.writePointStyle(
                targetElement,
                viewValueStore,
                geometryView.elementManager.nextLabel(targetElement.typeName),
                true
            )
            // Slot values are the first three from labelIterator; isComplete() returning true is
            // the only check made before the three next() calls.
            val itr: Iterator<ElementValue> = points.labelIterator()
            val v1 = itr.next()
            val v2 = itr.next()
            val v3 = itr.next()

            targetElement.findSlot("Point1").bind(v1)
            targetElement.findSlot("Point2").bind(v2)
            targetElement.findSlot("Point3").bind(v3)

            targetElement.findSlot("PointCoordinate")
                .bind(viewValueStore.addColorLayer(1))
            targetElement.findSlot("PointPolar")
                .bind(viewValueStore.addEmptyLayer())

            // The action's source list is the first three elements from pointIterator.
            val itr2: Iterator<GeometryElement> = points.pointIterator()
            val p1: GeometryElement = itr2.next()
            val p2: GeometryElement = itr2.next()
            val p3: GeometryElement = itr2.next()

            val targetElementWrapper: ElementWrapper = ElementWrapper(geometryView, targetElement)
            
            geometryView.actionManager.recordCommand(
                ElementEditAction(
                    geometryView,
                    targetElementWrapper,
                    listOf(p1, p2, p3),
                    emptyList()
                )
            )
        }
        // Also reached when neither path applies, in which case nothing is recorded.
        return this
    }
}
