/*
 * Wraps thirteen kinds of point model behind one GeometryElement, pairing each model type with its
 * own interaction handler and a point renderer through the integer kind. Each constructor records
 * the kind, the model, its id as the key, and a handler built with this wrapper. build() then
 * switches on kind to cast the model and the handler back to their concrete types and wire change
 * notifications. Kinds 0–5 recompute from their own slots. Kinds 6–12 also fetch their
 * dependencies from the element manager and attach to a single curve. The casts in build() only
 * succeed while each constructor's kind, model type and handler type stay matched.
 */
package app.geometry.constraint

import app.callbacks.CircleElement
import app.callbacks.CircleOutline
import app.callbacks.EllipseElement
import app.callbacks.EllipseOutline
import app.callbacks.FunctionElement
import app.callbacks.FunctionOutline
import app.callbacks.PointOnLineElement
import app.callbacks.LineOutlineHandler
import app.callbacks.PointOnDistanceElement
import app.callbacks.PolygonOutlineHandler
import app.callbacks.RayElement
import app.callbacks.RayOutlineHandler
import app.callbacks.SegmentElement
import app.callbacks.SegmentOutlineHandler
import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.render.ElementPainter
import app.render.PointRenderer
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD

/**
 * Each constructor sets kind, element, key, interaction and painter in the same order. Only the
 * model type and the handler class differ between them.
 */
class ElementWrapper : GeometryElement {

    /** Which constructor built this wrapper; selects the behaviour of build() and getElementType(). */
    val kind: Int
    /**
     * Stored as the general schema type. build() recovers the concrete model by casting according
     * to kind.
     */
    override val element: ElementSchema
    /**
     * Copied from model.id once at construction. Later reads of key return that stored string.
     */
    override val key: String
    /**
     * Every handler receives this wrapper, so it reaches the model through the wrapper rather than
     * holding it directly.
     */
    override val interaction: ElementInteraction
    /**
     * All thirteen constructors use a PointRenderer, including the outline-point kinds 6–12.
     */
    override val painter: ElementPainter

    // The name the paint settings callbacks use for the wrapped schema.
    val model: ElementSchema get() = element

    /**
     * A new ElementFlags is constructed from the slot's current value on every read, so two reads
     * never share one instance.
     */
    override val flags: ElementFlags
        get() = ElementFlags(element.findSlot("ElementFlags").value)

    // ── Constructors ──────────────────────────────────────────────────────────
    constructor(geometryView: GeometryView, model: LineThroughTwoPoints) {
        // Kind 0 must stay paired with a LineThroughTwoPoints model and a SegmentMidpoint interaction,
        // because build() casts both by this number.
        kind = 0
        this.element = model
        key = model.id
        interaction = SegmentMidpoint(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    /**
     * Kinds 1–5 follow the kind 0 pattern: a point computed from other slots of its own model,
     * each with a dedicated handler.
     */
    constructor(geometryView: GeometryView, model: CircumcircleElement) {
        kind = 1
        this.element = model
        key = model.id
        interaction = CircumcenterHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: CoordinatePointElement) {
        kind = 2
        this.element = model
        key = model.id
        interaction = CrossPointHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: FreePointElement) {
        kind = 3
        this.element = model
        key = model.id
        interaction = FreePointHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: IncenterElement) {
        kind = 4
        this.element = model
        key = model.id
        interaction = IncenterHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: PointElement) {
        kind = 5
        this.element = model
        key = model.id
        interaction = ProjectionPointHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    /**
     * Kinds 6–12 are outline points. In build() these are the kinds that look up a dependency and
     * attach to it.
     */
    constructor(geometryView: GeometryView, model: CircleElement) {
        kind = 6
        this.element = model
        key = model.id
        interaction = CircleOutline(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: EllipseElement) {
        kind = 7
        this.element = model
        key = model.id
        interaction = EllipseOutline(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: FunctionElement) {
        kind = 8
        this.element = model
        key = model.id
        interaction = FunctionOutline(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: PointOnLineElement) {
        kind = 9
        this.element = model
        key = model.id
        interaction = LineOutlineHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: PointOnDistanceElement) {
        kind = 10
        this.element = model
        key = model.id
        interaction = PolygonOutlineHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: RayElement) {
        kind = 11
        this.element = model
        key = model.id
        interaction = RayOutlineHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    /**
     * Kind 12 has no case of its own in build(). It is handled by the else branch there.
     */
    constructor(geometryView: GeometryView, model: SegmentElement) {
        kind = 12
        this.element = model
        key = model.id
        interaction = SegmentOutlineHandler(geometryView, this)
        painter = PointRenderer(geometryView, this)
    }

    // ── Build ─────────────────────────────────────────────────────────────────
    /**
     * Wires the slot change listeners and the render callbacks; outline points
     * also attach to the single element they depend on.
     */
    override fun build() {
        // Each branch casts both element and interaction by kind. A wrapper whose kind does not
        // match its model and handler fails at these casts.
        when (kind) {
            0 -> {
                val m = element as LineThroughTwoPoints
                // onChange is assigned, not added to, so any handler already on the slot is
                // replaced. After this, editing either endpoint calls setKey on the model.
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                // Called once by hand, the same way a slot change would call it, so the model goes
                // through setKey before the first render.
                m.setKey("")
                val i = interaction as SegmentMidpoint
                (i.centerPoint.element as LineThroughTwoPoints).listeners.add(i::render)
                // Renders once immediately so coordinates exist before any change arrives. render
                // itself writes only while the model is dirty.
                i.render("")
            }

            1 -> {
                val m = element as CircumcircleElement
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                // The circumcircle point depends on three input points, so all three slots forward
                // changes to setKey.
                m.findSlot("Point3").onChange = m::setKey
                m.setKey("")
                val i = interaction as CircumcenterHandler
                (i.circumscribedCenter.element as CircumcircleElement).listeners.add(i::updateCircumcenter)
                i.updateCircumcenter("")
            }

            2 -> {
                val m = element as CoordinatePointElement
                // A coordinate point has a single input slot, so only that slot is watched.
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("")
                val i = interaction as CrossPointHandler
                (i.crossPoint.element as CoordinatePointElement).listeners.add(i::updatePolar)
                i.updatePolar("")
            }

            3 -> {
                val m = element as FreePointElement
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("")
                val i = interaction as FreePointHandler
                (i.freePoint.element as FreePointElement).listeners.add(i::updatePolar)
                // Mirrors kind 2 but with FreePointHandler. It registers and runs updatePolar the
                // same way.
                i.updatePolar("")
            }

            4 -> {
                val m = element as IncenterElement
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                m.findSlot("Point3").onChange = m::setKey
                m.setKey("")
                val i = interaction as IncenterHandler
                (i.inscribedCenter.element as IncenterElement).listeners.add(i::updateIncenter)
                i.updateIncenter("")
            }

            5 -> {
                val m = element as PointElement
                m.findSlot("Point").onChange = m::setKey
                // Besides the point, the slope and the two intercept slots of the line are
                // watched, so editing the line also triggers setKey.
                m.findSlot("LineSlopeK").onChange = m::setKey
                m.findSlot("LineInterceptionA").onChange = m::setKey
                m.findSlot("LineInterceptionB").onChange = m::setKey
                m.setKey("")
                val i = interaction as ProjectionPointHandler
                (i.projectionPoint.element as PointElement).listeners.add(i::updateProjection)
                i.updateProjection("")
            }

            6 -> {
                val m = element as CircleElement
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                // Outline kinds pass "PointCoordinate" to the first setKey call, where kinds 0–5
                // pass an empty string.
                m.setKey("PointCoordinate")
                val i = interaction as CircleOutline
                // The dependency list is read here, during build(), so the result depends on what
                // the element manager holds for this wrapper at that moment.
                val targets = i.geometryView.elementManager.getTargets(this)
                // An outline point must depend on exactly one element, and that element must
                // report isCurve(); otherwise nothing is attached and only an error is
                // logged, leaving the point without render or recalculation hooks.
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as CircleElement).listeners.add { i.updatePointFromCircle() }
                        val target = targets[0].element
                        // Gives the handler the curve's schema. The update method reads the curve
                        // through this field.
                        i.element = target
                        target.listeners.add { i.updatePointFromCircle() }
                        // Places the point on the curve straight away instead of waiting for the
                        // first notification.
                        i.updatePointFromCircle()
                    } else AppLogs.error("InvalidDependency@CircleOutlinePointRender.build")
                }
            }

            7 -> {
                val m = element as EllipseElement
                // Same wiring as kind 6 but with the ellipse handler and its update method.
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as EllipseOutline
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as EllipseElement).listeners.add { i.updatePointFromEllipse() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.updatePointFromEllipse() }
                        i.updatePointFromEllipse()
                    } else AppLogs.error("InvalidDependency@EllipseOutlinePointRender.build")
                }
            }

            8 -> {
                val m = element as FunctionElement
                // Same wiring as kind 6 but with the function handler and its update method.
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as FunctionOutline
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as FunctionElement).listeners.add { i.updatePointFromFunction() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.updatePointFromFunction() }
                        i.updatePointFromFunction()
                    } else AppLogs.error("InvalidDependency@FunctionOutlinePointRender.build")
                }
            }

            9 -> {
                val m = element as PointOnLineElement
                // Kind 9 watches only PointCoordinate. It has no AngleInclination or
                // DoubleDistance slot hook.
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as LineOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as PointOnLineElement).listeners.add { i.recalculate() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@LineOutlinePointRender.build")
                }
            }

            10 -> {
                val m = element as PointOnDistanceElement
                // Kinds 10–12 watch DoubleDistance where kinds 6–8 watch AngleInclination. Their
                // handlers all update through recalculate().
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as PolygonOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as PointOnDistanceElement).listeners.add { i.recalculate() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@PolygonOutlinePointRender.build")
                }
            }

            11 -> {
                val m = element as RayElement
                // Identical to kind 10 apart from the model and handler types.
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as RayOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as RayElement).listeners.add { i.recalculate() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@RayOutlinePointRender.build")
                }
            }

            else -> {
                // Reached for kind 12. Any kind value outside 0–12 also lands here and casts as a
                // segment point.
                val m = element as SegmentElement
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.setKey("PointCoordinate")
                val i = interaction as SegmentOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(this)
                with(1 == targets.size && targets[0].isCurve()) {
                    if (this) {
                        (element as SegmentElement).listeners.add { i.recalculate() }
                        val target = targets[0].element
                        i.element = target
                        target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@SegmentOutlinePointRender.build")
                }
            }
        }
    }

    /**
     * Because every wrapper reports false, no wrapper can serve as the single target that an
     * outline point's build() accepts.
     */
    override fun isCurve(): Boolean = false

    /**
     * No wrapper kind reports a center.
     */
    override fun getCenter(): PointD? = null

    /**
     * Kinds 0, 1, 2, 4 and 5 report 11. Kind 3 and kinds 6–12 fall to the else branch and report
     * 13.
     */
    override fun typeCode(): Int = when (kind) {
        0, 1, 2, 4, 5 -> 11
        else -> 13
    }
}
