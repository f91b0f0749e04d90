package app.geometry.line

import app.element2.ElementSchema
import app.element.ElementFlags
import app.element.ElementInteraction
import app.render.ElementPainter
import app.render.LineElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/** 几何元素类 */
class LineGeometryElement private constructor(
    type: Int,
    geometryView: GeometryView,
    model: ElementSchema
) : app.element.GeometryElement {
    private val type: Int
    override val key: String
    override val model: ElementSchema
    private val element: ElementInteraction
    private val state: LineElement

    /**
     * type is only ever 0 to 6, fixed by the public constructors. It picks the interaction handler
     * here and the cases in getLayer and build.
     */
    init {
        this.model = model
        this.type = type
        key = model.id
        // The cast in build for each type relies on this mapping, and it must stay in step with
        // it.
        element = when (type) {
            0 -> LineByGeneralFormHandler(geometryView, this)
            1 -> LineByInterceptionsHandler(geometryView, this)
            2 -> LineByPointSlopeHandler(geometryView, this)
            3 -> LineByPointsHandler(geometryView, this)
            4 -> LineBySlopeInterceptionTool(geometryView, this)
            5 -> ParallelLineTool(geometryView, this)
            6 -> VerticalLineTool(geometryView, this)
            else -> VerticalLineTool(geometryView, this)
        }
        state = LineElement(geometryView, this)
    }

    /**
     * Each model class maps to one type code. Adding a line form needs a code here plus matching
     * cases in init, getLayer and build.
     */
    constructor(geometryView: GeometryView, line: LineGeneralForm) : this(0, geometryView, line)
    constructor(geometryView: GeometryView, line: LineByInterceptionsForm) : this(1, geometryView, line)
    constructor(geometryView: GeometryView, line: LineByPointSlopeForm) : this(2, geometryView, line)
    constructor(geometryView: GeometryView, line: TwoPointLine) : this(3, geometryView, line)
    constructor(geometryView: GeometryView, line: LineBySlopeInterception) : this(4, geometryView, line)
    constructor(geometryView: GeometryView, line: ParallelLine) : this(5, geometryView, line)
    constructor(geometryView: GeometryView, line: VerticalLine) : this(6, geometryView, line)

    /**
     * Type 2 is drawn on layer 1, type 3 on layer 2, and every other type on layer 11.
     */
    override fun getLayer(): Int {
        return when (type) {
            0 -> 11
            1 -> 11
            2 -> 1
            3 -> 2
            4 -> 11
            5 -> 11
            6 -> 11
            else -> 11
        }
    }

    override fun getFlags(): ElementFlags {
        // A new ElementFlags is wrapped around the slot value on every call.
        return ElementFlags((model.findSlot("ElementFlags")).value)
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun getAnchor(): PointD? {
        return null
    }

    override fun getState(): ElementPainter? {
        return state
    }

    override fun getElement(): ElementInteraction? {
        return element
    }

    /**
     * For each type: hook the model's slots to onChanged, run onChanged("") once so dirty reflects
     * the current values, then register render and call it once. This fills the derived slots
     * without waiting for an edit. Render reads dirty, so onChanged must come first.
     */
    override fun build() {
        when (type) {
            0 -> {
                val line = model as LineGeneralForm
                // Replaces any listener already set on these slots.
                line.findSlot("LineGeneralA").onChange = line::setKey
                line.findSlot("LineGeneralB").onChange = line::setKey
                line.findSlot("LineGeneralC").onChange = line::setKey
                // The empty key means an initial evaluation rather than a change to one slot.
                line.onChanged("")
                (getElement() as LineByGeneralFormHandler).apply {
                    (this.element.model as LineGeneralForm).listeners.add(this::render)
                    render("")
                }
            }
            1 -> {
                val line = model as LineByInterceptionsForm
                line.findSlot("LineInterceptionA").onChange = line::setKey
                line.findSlot("LineInterceptionB").onChange = line::setKey
                line.onChanged("")
                (getElement() as LineByInterceptionsHandler).apply {
                    (this.element.model as LineByInterceptionsForm).listeners.add(this::render)
                    render("")
                }
            }
            2 -> {
                val line = model as LineByPointSlopeForm
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.onChanged("")
                (getElement() as LineByPointSlopeHandler).apply {
                    (this.element.model as LineByPointSlopeForm).listeners.add(this::render)
                    render("")
                }
            }
            3 -> {
                val line = model as TwoPointLine
                line.findSlot("Point1").onChange = line::setKey
                line.findSlot("Point2").onChange = line::setKey
                line.onChanged("")
                (getElement() as LineByPointsHandler).apply {
                    (this.element.model as TwoPointLine).listeners.add(this::render)
                    render("")
                }
            }
            4 -> {
                val line = model as LineBySlopeInterception
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.findSlot("LineInterceptionB").onChange = line::setKey
                line.onChanged("")
                (getElement() as LineBySlopeInterceptionTool).apply {
                    (this.element.model as LineBySlopeInterception).listeners.add(this::render)
                    render("")
                }
            }
            5 -> {
                val line = model as ParallelLine
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.onChanged("")
                (getElement() as ParallelLineTool).apply {
                    (this.element.model as ParallelLine).listeners.add(this::render)
                    render("")
                }
            }
            else -> {
                val line = model as VerticalLine
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.onChanged("")
                (getElement() as VerticalLineTool).apply {
                    (this.element.model as VerticalLine).listeners.add(this::render)
                    render("")
                }
            }
        }
    }
}
