/*
 * Wraps one of seven line models as a drawable, interactive geometry element. A type code, fixed
 * by whichever secondary constructor was called, chooses the interaction handler. Each element
 * gets a LinePainter and takes its key from the model id. build must run after construction. It
 * points each input slot's onChange at the model's setKey and computes the model state once. It
 * then registers the handler's update method as a model listener and calls that method once, so
 * the derived slots hold values before any change arrives.
 */
package app.geometry.line

import app.element.GeometryElement

import app.element2.ElementSchema
import app.element.ElementFlags
import app.element.ElementInteraction
import app.render.ElementPainter
import app.render.LinePainter
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/** 几何元素类 */
class LineElement private constructor(
    type: Int,
    geometryView: GeometryView,
    model: ElementSchema
) : app.element.GeometryElement {
    /**
     * Always 0 to 6, because the primary constructor is private and each secondary constructor
     * passes one fixed code. It selects both the handler and the build branch.
     */
    private val type: Int
    override val key: String
    override val element: ElementSchema
    override val interaction: ElementInteraction
    override val painter: ElementPainter

    init {
        this.element = model
        this.type = type
        key = model.id
        // Handlers receive this element rather than the bare model, and they reach the model
        // through element.element.
        interaction = when (type) {
            0 -> LineByGeneralFormHandler(geometryView, this)
            1 -> LineByInterceptionsHandler(geometryView, this)
            2 -> LineByPointSlopeHandler(geometryView, this)
            3 -> LineByPointsHandler(geometryView, this)
            4 -> LineBySlopeInterceptionTool(geometryView, this)
            5 -> ParallelLineTool(geometryView, this)
            6 -> VerticalLineTool(geometryView, this)
            else -> VerticalLineTool(geometryView, this)
        }
        painter = LinePainter(geometryView, this)
    }

    constructor(geometryView: GeometryView, line: LineGeneralForm) : this(0, geometryView, line)
    constructor(geometryView: GeometryView, line: LineByInterceptionsForm) : this(1, geometryView, line)
    constructor(geometryView: GeometryView, line: LineByPointSlopeForm) : this(2, geometryView, line)
    constructor(geometryView: GeometryView, line: TwoPointLine) : this(3, geometryView, line)
    constructor(geometryView: GeometryView, line: LineBySlopeInterception) : this(4, geometryView, line)
    constructor(geometryView: GeometryView, line: ParallelLine) : this(5, geometryView, line)
    constructor(geometryView: GeometryView, line: VerticalLine) : this(6, geometryView, line)

    /**
     * Point-slope lines report 1, two-point lines report 2, and the other five types report 11.
     */
    override fun typeCode(): Int {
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

    /**
     * Rebuilt from the ElementFlags slot on every read, so it follows slot changes without any
     * caching.
     */
    override val flags: ElementFlags
        get() = ElementFlags((element.findSlot("ElementFlags")).value)

    override fun isCurve(): Boolean {
        return true
    }

    override fun getCenter(): PointD? {
        return null
    }

    override fun build() {
        when (type) {
            0 -> {
                val line = element as LineGeneralForm
                // Any coefficient change reruns setKey, which recomputes dirty from all three
                // coefficients.
                line.findSlot("LineGeneralA").onChange = line::setKey
                line.findSlot("LineGeneralB").onChange = line::setKey
                line.findSlot("LineGeneralC").onChange = line::setKey
                // Called once directly, so dirty reflects the values already in the slots before
                // render reads it.
                line.setKey("")
                (interaction as LineByGeneralFormHandler).apply {
                    // render is added as a listener and then run once. Without the first call, the
                    // derived slots are not written until the model notifies its listeners.
                    line.listeners.add(this::render)
                    render("")
                }
            }
            // Types 1 to 6 follow the same wiring order, each with its own input slots and update
            // method.
            1 -> {
                val line = element as LineByInterceptionsForm
                line.findSlot("LineInterceptionA").onChange = line::setKey
                line.findSlot("LineInterceptionB").onChange = line::setKey
                line.setKey("")
                (interaction as LineByInterceptionsHandler).apply {
                    line.listeners.add(this::updateSlope)
                    updateSlope("")
                }
            }
            2 -> {
                val line = element as LineByPointSlopeForm
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.setKey("")
                (interaction as LineByPointSlopeHandler).apply {
                    line.listeners.add(this::updateInterceptions)
                    updateInterceptions("")
                }
            }
            3 -> {
                val line = element as TwoPointLine
                line.findSlot("Point1").onChange = line::setKey
                line.findSlot("Point2").onChange = line::setKey
                line.setKey("")
                (interaction as LineByPointsHandler).apply {
                    line.listeners.add(this::updateFromPoints)
                    updateFromPoints("")
                }
            }
            4 -> {
                val line = element as LineBySlopeInterception
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.findSlot("LineInterceptionB").onChange = line::setKey
                line.setKey("")
                (interaction as LineBySlopeInterceptionTool).apply {
                    line.listeners.add(this::updateInterceptionA)
                    updateInterceptionA("")
                }
            }
            5 -> {
                val line = element as ParallelLine
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.setKey("")
                (interaction as ParallelLineTool).apply {
                    line.listeners.add(this::updateParallelIntercepts)
                    updateParallelIntercepts("")
                }
            }
            else -> {
                // Reached only for type 6, since type never leaves 0 to 6.
                val line = element as VerticalLine
                line.findSlot("Point").onChange = line::setKey
                line.findSlot("LineSlopeK").onChange = line::setKey
                line.setKey("")
                (interaction as VerticalLineTool).apply {
                    line.listeners.add(this::updateVerticalIntercepts)
                    updateVerticalIntercepts("")
                }
            }
        }
    }
}
