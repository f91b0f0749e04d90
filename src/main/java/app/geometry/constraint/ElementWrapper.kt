package app.geometry.constraint

import app.callbacks.CircleElement
import app.callbacks.CircleOutline
import app.callbacks.EllipseElement
import app.callbacks.EllipseOutline
import app.callbacks.FunctionElement
import app.callbacks.FunctionOutline
import app.callbacks.LineElement
import app.callbacks.LineOutlineHandler
import app.callbacks.PolygonElement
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
 * One wrapper type for thirteen element kinds; each constructor fixes kind, model, interaction and
 * label together, and build() and getElementType() branch on kind, so a new constructor needs
 * matching branches in both.
 */
class ElementWrapper : GeometryElement {

    /** Which constructor built this wrapper; selects the behaviour of build() and getElementType(). */
    val kind: Int
    override val model: ElementSchema
    override val key: String
    override val interaction: ElementInteraction
    override val label: ElementPainter

    /**
     * Flags are read from the model's "ElementFlags" slot on every call, so they follow later slot
     * changes.
     */
    override fun getFlags(): ElementFlags =
        ElementFlags(model.findSlot("ElementFlags").data())

    // ── Constructors ──────────────────────────────────────────────────────────
    constructor(geometryView: GeometryView, model: MidpointElement) {
        // Kind 0 must stay paired with a MidpointElement model and a SegmentMidpoint interaction,
        // because build() casts both by this number.
        kind = 0
        this.model = model
        key = model.id
        interaction = SegmentMidpoint(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: AngleInclinationTool) {
        kind = 1
        this.model = model
        key = model.id
        interaction = ProjectionPointHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: EllipseEllipseCrossing) {
        kind = 2
        this.model = model
        key = model.id
        interaction = CircumcenterHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: ChoiceDialog) {
        kind = 3
        this.model = model
        key = model.id
        interaction = CrossPointHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: LineEllipseCrossing) {
        kind = 4
        this.model = model
        key = model.id
        interaction = FreePointHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: LinePolygonCrossing) {
        kind = 5
        this.model = model
        key = model.id
        interaction = IncenterHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: CircleElement) {
        kind = 6
        this.model = model
        key = model.id
        interaction = CircleOutline(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: EllipseElement) {
        kind = 7
        this.model = model
        key = model.id
        interaction = EllipseOutline(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: FunctionElement) {
        kind = 8
        this.model = model
        key = model.id
        interaction = FunctionOutline(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: LineElement) {
        kind = 9
        this.model = model
        key = model.id
        interaction = LineOutlineHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: PolygonElement) {
        kind = 10
        this.model = model
        key = model.id
        interaction = PolygonOutlineHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: RayElement) {
        kind = 11
        this.model = model
        key = model.id
        interaction = RayOutlineHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    constructor(geometryView: GeometryView, model: SegmentElement) {
        kind = 12
        this.model = model
        key = model.id
        interaction = SegmentOutlineHandler(geometryView, this)
        label = PointRenderer(geometryView, this)
    }

    // ── Build ─────────────────────────────────────────────────────────────────
    /**
     * Wires the slot change listeners and the render callbacks; outline points
     * also attach to the single element they depend on.
     */
    override fun build() {
        // Every branch casts model and interaction to the types its constructor set; a mismatched
        // kind throws ClassCastException here.
        when (kind) {
            0 -> {
                val m = model as MidpointElement
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                // Runs the change handler once so the model is computed before any listener is
                // attached; the empty key stands for no particular slot.
                m.onChanged("")
                val i = interaction as SegmentMidpoint
                (i.centerPoint.model as MidpointElement).listeners.add(i::render)
                // Renders once now, since the listener added above only fires on later changes.
                i.render("")
            }

            1 -> {
                val m = model as AngleInclinationTool
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                m.findSlot("Point3").onChange = m::setKey
                m.onChanged("")
                val i = interaction as ProjectionPointHandler
                (i.element.model as AngleInclinationTool).listeners.add(i::render)
                i.render("")
            }

            2 -> {
                val m = model as EllipseEllipseCrossing
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("")
                val i = interaction as CircumcenterHandler
                (i.element.model as EllipseEllipseCrossing).listeners.add(i::render)
                i.render("")
            }

            3 -> {
                val m = model as ChoiceDialog
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("")
                val i = interaction as CrossPointHandler
                (i.element.model as ChoiceDialog).listeners.add(i::render)
                i.render("")
            }

            4 -> {
                val m = model as LineEllipseCrossing
                m.findSlot("Point1").onChange = m::setKey
                m.findSlot("Point2").onChange = m::setKey
                m.findSlot("Point3").onChange = m::setKey
                m.onChanged("")
                val i = interaction as FreePointHandler
                (i.element.model as LineEllipseCrossing).listeners.add(i::render)
                i.render("")
            }

            5 -> {
                val m = model as LinePolygonCrossing
                m.findSlot("Point").onChange = m::setKey
                m.findSlot("LineSlopeK").onChange = m::setKey
                m.findSlot("LineInterceptionA").onChange = m::setKey
                m.findSlot("LineInterceptionB").onChange = m::setKey
                m.onChanged("")
                val i = interaction as IncenterHandler
                (i.element.model as LinePolygonCrossing).listeners.add(i::render)
                i.render("")
            }

            6 -> {
                val m = model as CircleElement
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                // Outline points start with "PointCoordinate" as the changed key rather than an
                // empty one.
                m.onChanged("PointCoordinate")
                val i = interaction as CircleOutline
                val targets = i.geometryView.elementManager.getTargets(i.element)
                // An outline point must depend on exactly one element, and that element must
                // report isIntermediate(); otherwise nothing is attached and only an error is
                // logged, leaving the point without render or recalculation hooks.
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as CircleElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        // Recalculates whenever the element it lies on changes; a null model
                        // leaves only the single recalculation below.
                        if (target != null) target.listeners.add { i.recalculate() }
                        // Places the point once immediately, before any change from the target
                        // arrives.
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@CircleOutlinePointRender.build")
                }
            }

            7 -> {
                val m = model as EllipseElement
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as EllipseOutline
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as EllipseElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@EllipseOutlinePointRender.build")
                }
            }

            8 -> {
                val m = model as FunctionElement
                m.findSlot("AngleInclination").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as FunctionOutline
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as FunctionElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@FunctionOutlinePointRender.build")
                }
            }

            9 -> {
                val m = model as LineElement
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as LineOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as LineElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@LineOutlinePointRender.build")
                }
            }

            10 -> {
                val m = model as PolygonElement
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as PolygonOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as PolygonElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@PolygonOutlinePointRender.build")
                }
            }

            11 -> {
                val m = model as RayElement
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as RayOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as RayElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@RayOutlinePointRender.build")
                }
            }

            else -> {
                val m = model as SegmentElement
                m.findSlot("DoubleDistance").onChange = m::setKey
                m.findSlot("PointCoordinate").onChange = m::setKey
                m.onChanged("PointCoordinate")
                val i = interaction as SegmentOutlineHandler
                val targets = i.geometryView.elementManager.getTargets(i.element)
                with(1 == targets.size && targets[0].isIntermediate()) {
                    if (this) {
                        (i.element.model as SegmentElement).listeners.add(i::render)
                        val target = targets[0].model
                        i.target = target
                        if (target != null) target.listeners.add { i.recalculate() }
                        i.recalculate()
                    } else AppLogs.error("InvalidDependency@SegmentOutlinePointRender.build")
                }
            }
        }
    }

    /**
     * Wrapped points are never intermediate, so they cannot serve as the single target of an
     * outline point.
     */
    override fun isIntermediate(): Boolean = false

    /**
     * Returns no point; positions live in the model's "PointCoordinate" slot instead.
     */
    override fun getPoint(): PointD? = null

    override fun getElementType(): Int = when (kind) {
        // Kinds 0, 1, 2, 4 and 5 report type 11, while kind 3 and the outline kinds 6 to 12 report
        // 13.
        0, 1, 2, 4, 5 -> 11
        else -> 13
    }
}
