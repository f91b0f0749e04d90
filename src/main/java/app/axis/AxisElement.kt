/*
 * Presents one axis, X or Y, as a GeometryElement by pairing its schema with an interaction object
 * and a painter chosen at construction. A mode of 0 marks the X axis and 1 the Y axis. Each getter
 * switches on mode and casts the stored field to the type that the matching constructor put there,
 * so the constructors and getters must change together. The X axis uses AxisOverlay for
 * interaction and LogAxesStrategy for painting; the Y axis swaps these roles to ViewBridge and
 * AxisOverlay.
 */
package app.axis

import app.element.ElementFlags
import app.element.ElementInteraction
import app.element.GeometryElement
import app.element2.ElementSchema
import app.lottie.LogAxesStrategy
import app.lottie.ViewBridge
import app.render.ElementPainter
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD

/**
 * The constructor is private so that only the two constructors below can set mode, which keeps
 * every field matching the casts in the getters.
 */
class AxisElement private constructor(
    private val mode: Int,
    private val elementGroup: ElementSchema,
    private val elementOverlay: ElementInteraction,
    private val elementPainter: ElementPainter
) : GeometryElement {

    constructor(geometryView: GeometryView, axis: AxisXElement) : this(
        0,
        axis,
        AxisOverlay(geometryView, 0),
        LogAxesStrategy(geometryView)
    )

    constructor(geometryView: GeometryView, axis: AxisYElement) : this(
        1,
        axis,
        ViewBridge(geometryView),
        AxisOverlay(geometryView, 1)
    )

    private fun reset() {}
    private fun release() {}

    /**
     * Both branches return true, so the result does not depend on mode.
     */
    override fun isCurve(): Boolean =
        when (mode) {
            0 -> true
            else -> true
        }

    override fun build() {
        when (mode) {
            0 -> {}
            else -> {}
        }
    }

    /**
     * Neither axis reports a center point.
     */
    override fun getCenter(): PointD? =
        when (mode) {
            0 -> null
            else -> null
        }

    override val painter: ElementPainter
        get() = when (mode) {
            0 -> (elementPainter as LogAxesStrategy)
            else -> (elementPainter as AxisOverlay)
        }

    override val element: ElementSchema
        get() = when (mode) {
            0 -> (elementGroup as AxisXElement)
            else -> (elementGroup as AxisYElement)
        }

    override val interaction: ElementInteraction
        get() = when (mode) {
            0 -> (elementOverlay as AxisOverlay)
            else -> (elementOverlay as ViewBridge)
        }

    override val flags: ElementFlags
        get() = when (mode) {
            // Builds a new ElementFlags from the slot's current value on every access. Both axis
            // schemas register the ElementFlags slot in their init.
            0 -> ElementFlags((elementGroup as AxisXElement).findSlot("ElementFlags").value)
            else -> ElementFlags((elementGroup as AxisYElement).findSlot("ElementFlags").value)
        }

    override val key: String
        get() = when (mode) {
            0 -> "axisX"
            else -> "axisY"
        }

    /**
     * Both modes report type code 13.
     */
    override fun typeCode(): Int =
        when (mode) {
            0 -> 13
            else -> 13
        }
}
