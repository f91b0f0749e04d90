/*
 * Adapts a single polygon-family model into a GeometryElement. A secondary constructor fixes the
 * kind, and the kind picks the interaction object once, while a PolygonDrawer serves as painter.
 * Edits reach the interaction only after build has run. build wires each vertex slot's onChange to
 * the model's setKey, then subscribes the chosen interaction's update method to the model's
 * listeners and runs it once. flags and center are read from the model's slots on each call, so
 * they follow the current slot values.
 */
package app.polygon

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.polygon.ParallelogramHandler
import app.geometry.polygon.TrapezoidShape
import app.geometry.polygon.QuadrilateralElement
import app.geometry.polygon.QuadrilateralInteraction
import app.geometry.polygon.RightTrapezoidHandler
import app.geometry.polygon.RightTrapezoidShape
import app.geometry.polygon.TrapezoidInteraction
import app.geometry.polygon.TriangleElement
import app.render.ElementPainter
import app.render.PolygonDrawer
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * Wraps one polygon-family model and picks its interaction and vertex binding by kind, which each
 * secondary constructor fixes from the model's type: 0 polygon, 1 triangle, 2 quadrilateral, 3
 * right trapezoid, 4 TrapezoidShape.
 */
class PolygonElement private constructor(
    view: GeometryView,
    val model: ElementSchema,
    private val kind: Int,
) : GeometryElement {

    /**
     * Captured once from model.id at construction, so a later change to the id is not seen here.
     */
    override val key: String = model.id

    override val element: ElementSchema
        get() = model

    /**
     * Chosen once per instance. build casts it back to the concrete type for the same kind, so
     * both when blocks must keep the same kind-to-class pairs or the cast throws
     * ClassCastException.
     */
    private val renderer: ElementInteraction = when (kind) {
        0 -> PolygonInteraction(view, this)
        1 -> ParallelogramHandler(view, this)
        2 -> QuadrilateralInteraction(view, this)
        3 -> RightTrapezoidHandler(view, this)
        else -> TrapezoidInteraction(view, this)
    }
    private val panel: PolygonDrawer = PolygonDrawer(view, this)

    /**
     * Returns true for every kind.
     */
    override fun isCurve(): Boolean = when (kind) {
            0 -> true
            1 -> true
            2 -> true
            3 -> true
            else -> true
        }

    /**
     * Overload resolution on the model's static type picks the kind. The private primary
     * constructor keeps callers from pairing a model with a mismatched kind; a TriangleElement,
     * for example, yields kind 1 and so a ParallelogramHandler.
     */
    constructor(view: GeometryView, model: PolygonShape) : this(view, model, 0)
    constructor(view: GeometryView, model: TriangleElement) : this(view, model, 1)
    constructor(view: GeometryView, model: QuadrilateralElement) : this(view, model, 2)
    constructor(view: GeometryView, model: RightTrapezoidShape) : this(view, model, 3)
    constructor(view: GeometryView, model: TrapezoidShape) : this(view, model, 4)

    override val painter: ElementPainter
        get() = panel

    /**
     * Every branch keeps the same order. Vertex slots forward edits to setKey, setKey("") runs
     * once, and the interaction's update method joins model.listeners. That method is then called
     * directly with an empty key, so it runs at least once before any edit fires a listener.
     */
    override fun build() {
        when (kind) {
            0 -> {
                val m = model as PolygonShape
                // m is statically a PolygonShape here, so the more specific overload binds every
                // slot the shape reports rather than four fixed names.
                bindVertexListeners(m)
                m.setKey("")
                val r = renderer as PolygonInteraction
                m.listeners.add(r::updateDoubleMetrics)
                r.updateDoubleMetrics("")
            }

            1 -> {
                val m = model as TriangleElement
                bindVertexListeners(m)
                m.setKey("")
                val r = renderer as ParallelogramHandler
                m.listeners.add(r::recompute)
                r.recompute("")
            }

            2 -> {
                val m = model as QuadrilateralElement
                bindVertexListeners(m)
                m.setKey("")
                val r = renderer as QuadrilateralInteraction
                m.listeners.add(r::updateMeasures)
                r.updateMeasures("")
            }

            3 -> {
                val m = model as RightTrapezoidShape
                bindVertexListeners(m)
                m.setKey("")
                val r = renderer as RightTrapezoidHandler
                m.listeners.add(r::recalculate)
                r.recalculate("")
            }

            else -> {
                val m = model as TrapezoidShape
                bindVertexListeners(m)
                m.setKey("")
                val r = renderer as TrapezoidInteraction
                m.listeners.add(r::updateShape)
                r.updateShape("")
            }
        }
    }

    /**
     * Binds exactly the names PolygonVertex1 to PolygonVertex4, whatever the model's vertex count.
     * It serves calls whose static type is not a PolygonShape.
     */
    private fun bindVertexListeners(model: ElementSchema) {
        model.findSlot("PolygonVertex1").onChange = model::setKey
        model.findSlot("PolygonVertex2").onChange = model::setKey
        model.findSlot("PolygonVertex3").onChange = model::setKey
        model.findSlot("PolygonVertex4").onChange = model::setKey
    }

    /**
     * Iterates the vertex slots the shape reports at call time, so slots added afterwards are not
     * bound by this call.
     */
    private fun bindVertexListeners(model: PolygonShape) {
        for (slot in model.getPolygonVertexSlots()) {
            slot.onChange = model::setKey
        }
    }


    /**
     * Kinds 0, 2 and 4 report 12, and kinds 1 and 3 report 3.
     */
    override fun typeCode(): Int = when (kind) {
        0 -> 12
        1 -> 3
        2 -> 12
        3 -> 3
        else -> 12
    }

    // Mean of the vertex points; empty when there are fewer than three of them
    override fun getCenter(): PointD {
        val points = ArrayList<PointD>()
        for (slot in model.getPolygonVertexSlots()) {
            GeometryUtils.addPoint(slot, points)
        }
        val count = points.size
        if (2 >= count) {
            return PointD.empty()
        }
        var sumX = 0.0
        var sumY = 0.0
        for (point in points) {
            sumX += point.x
            sumY += point.y
        }
        // For (0,0), (4,0) and (2,3), the sums are 6 and 3 over a count of 3, giving (2,1).
        return PointD(sumX / count.toDouble(), sumY / count.toDouble())
    }

    /**
     * A new ElementFlags is built from the slot value on every read, so no stale copy is kept.
     */
    override val flags: ElementFlags
        get() = ElementFlags(model.findSlot("ElementFlags").value)

    override val interaction: ElementInteraction
        get() = renderer
}
