/*
 * Presents either a focus-defined or a standard-form ellipse document as one GeometryElement. kind
 * is 0 for EllipseDocument and 1 for EllipseStandardFormDocument, and only the two public
 * constructors set it. That single value selects the handler, the slots that build wires, the type
 * code and every cast made in getCenter, getDocument, interaction and flags. build connects input
 * slots to setKey, computes dirty once, registers the handler as a document listener and runs it
 * once so the outputs are filled.
 */
package app.geometry.ellipse

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.render.ElementPainter
import app.render.EllipsePainter as ShapePainter
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

class EllipseElement private constructor(
    val kind: Int,
    geometryView: GeometryView,
    override val element: ElementSchema
) : GeometryElement {

    constructor(geometryView: GeometryView, document: EllipseDocument) : this(0, geometryView, document)

    constructor(geometryView: GeometryView, document: EllipseStandardFormDocument) : this(1, geometryView, document)

    override val key: String = element.id

    /**
     * The handler is chosen once at construction; the later casts in build and interaction depend
     * on kind still matching it.
     */
    private val handler: ElementInteraction = when (kind) {
        0 -> EllipseFocusHandler(geometryView, this)
        else -> EllipseStandardFormHandler(geometryView, this)
    }
    private val shapePainter: ShapePainter = ShapePainter(geometryView, this)

    override fun isCurve(): Boolean = true

    /**
     * setKey("") runs before the first render or update call so that the handler sees a current
     * dirty flag on that call.
     */
    override fun build() {
        when (kind) {
            0 -> {
                val doc = element as EllipseDocument
                doc.findSlot("EllipseFoci1").onChange = doc::setKey
                doc.findSlot("EllipseFoci2").onChange = doc::setKey
                doc.findSlot("EllipsePoint").onChange = doc::setKey
                doc.setKey("")
                val h = handler as EllipseFocusHandler
                // This is this element's own document, reached back through the handler's
                // reference to the element.
                val fpSource = h.ellipseByFocusPoint.element as EllipseDocument
                fpSource.listeners.add(h::render)
                h.render("")
            }
            else -> {
                val doc = element as EllipseStandardFormDocument
                doc.findSlot("EllipseCenter").onChange = doc::setKey
                doc.findSlot("EllipseSemiMajorAxis").onChange = doc::setKey
                doc.findSlot("EllipseSemiMinorAxis").onChange = doc::setKey
                doc.findSlot("AngleInclination").onChange = doc::setKey
                doc.setKey("")
                val h = handler as EllipseStandardFormHandler
                // For the standard form, updateDependentValues is the listener, and it is invoked
                // once immediately to populate the outputs.
                doc.listeners.add(h::updateDependentValues)
                h.updateDependentValues("")
            }
        }
    }

    override fun getCenter(): PointD =
        when (kind) {
            0 -> (element as EllipseDocument).findSlot("EllipseCenter").value.point
            else -> (element as EllipseStandardFormDocument).findSlot("EllipseCenter").value.point
        }

    override val painter: ElementPainter get() = shapePainter

    /**
     * The focus form reports type code 3 and the standard form reports 1.
     */
    override fun typeCode(): Int = when (kind) {
        0 -> 3
        else -> 1
    }

    fun getDocument(): ElementSchema = when (kind) {
        0 -> element as EllipseDocument
        else -> element as EllipseStandardFormDocument
    }

    override val interaction: ElementInteraction get() = when (kind) {
        0 -> handler as EllipseFocusHandler
        else -> handler as EllipseStandardFormHandler
    }

    /**
     * A new ElementFlags is wrapped around the ElementFlags slot value on every read.
     */
    override val flags: ElementFlags get() = when (kind) {
        0 -> ElementFlags((element as EllipseDocument).findSlot("ElementFlags").value)
        else -> ElementFlags((element as EllipseStandardFormDocument).findSlot("ElementFlags").value)
    }
}
