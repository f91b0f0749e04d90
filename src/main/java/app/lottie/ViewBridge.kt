/*
 * Adapts one untyped host object to several roles, and each method casts host to the type it
 * needs. A ValueManager host creates and registers values. An AxesManager host converts between
 * axes and device coordinates. A GeometryView host pans and hit-tests, and a PrintWriter host
 * prints. Calling a method whose role does not match the host throws ClassCastException. The
 * conversions use device x = axes x × scale + offsetX and device y = offsetY − axes y × scale, so
 * y grows upward on the axes.
 */
package app.lottie

import app.axis.AxesStrategy
import app.geometry.GeometryUtils
import app.collections.AxesManager
import app.collections.ValueManager
import app.element.ElementInteraction
import app.state.DoubleValue
import app.state.VxInteger
import app.state.VxPoint
import app.state.ColorValue
import app.state.CountingValue
import app.state.VxLabel
import app.state.PolarValue
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD
import java.io.PrintWriter
import java.io.Serializable

class ViewBridge(val host: Any?) : AxesStrategy, ElementInteraction {
    constructor(valueManager: ValueManager)
        : this(valueManager as Any)
    constructor(geometryView: GeometryView): this(geometryView as Any)
    constructor(axesManager: AxesManager): this(axesManager as Any)

    fun writeLine(value: Serializable){
        (this.host as PrintWriter).println(value)
    }

    fun addEmptyLayer(): VxPoint {
        val m = this.host as ValueManager
        // Both coordinates start at -Double.MAX_VALUE, the same value addPolarLayer uses for unset
        // components.
        val layer = VxPoint(m.generateKey(), 0, -Double.MAX_VALUE, -Double.MAX_VALUE)
        m.register(layer)
        return layer
    }

    fun addTextLayer(): DoubleValue {
        val m = this.host as ValueManager
        val layer = DoubleValue(m.generateKey(), 1, -Double.MAX_VALUE)
        m.register(layer)
        return layer
    }

    fun addIntLayer(i: Int): ColorValue {
        val m = this.host as ValueManager
        val layer = ColorValue(m.generateKey(), 0, i)
        m.register(layer)
        return layer
    }
    fun addRangeLayer(minValue: Int, maxValue: Int, defaultValue: Int): CountingValue {
        val m = this.host as ValueManager
        // Unlike the other constructors here, CountingValue takes the generated key as its last
        // argument.
        val layer = CountingValue(0, minValue, maxValue, defaultValue, m.generateKey())
        m.register(layer)
        return layer
    }

    fun addDoubleLayer(): DoubleValue {
        val m = this.host as ValueManager
        // The manager is passed to GeometryUtils.createDoubleValue rather than calling register
        // here.
        return GeometryUtils.createDoubleValue(m.generateKey(), 1, -Double.MAX_VALUE, m)
    }
    fun addDoubleLayerAt(defaultValue: Double): DoubleValue {
        val m = this.host as ValueManager
        return GeometryUtils.createDoubleValue(m.generateKey(), 0, defaultValue, m)
    }

    fun addStringLayer(string: String): VxLabel {
        val m = this.host as ValueManager
        return VxLabel(m.generateKey(), 0, string)
            .apply { m.register(this) }
    }

    fun addIndexLayer(intValue: Int): VxInteger {
        val m = this.host as ValueManager
        val layer = VxInteger(m.generateKey(), 0, intValue)
        m.register(layer)
        return layer
    }

    fun addColorLayer(intValue: Int): VxPoint {
        val m = this.host as ValueManager
        val layer = VxPoint(m.generateKey(), intValue, -Double.MAX_VALUE, -Double.MAX_VALUE)
        m.register(layer)
        return layer
    }

    fun addPointLayer(intValue: Int, pointD: PointD): VxPoint {
        val m = this.host as ValueManager
        return VxPoint(m.generateKey(), intValue, pointD.x, pointD.y)
            .also { m.register(it) }
    }

    // A point's own polar value, both components unset (-Double.MAX_VALUE) until the point is
    // built, as AppUtils binds it when reading a free point.
    fun addPolarLayer(): PolarValue {
        val m = this.host as ValueManager
        return PolarValue(m.generateKey(), -Double.MAX_VALUE, -Double.MAX_VALUE)
            .also { m.register(it) }
    }

    /**
     * Returns the fixed order -1, the same value AxesConverter uses.
     */
    override fun getOrder(): Int = -1
    override fun getBounds(): RectD {
        val m = this.host as AxesManager
        // With lengths 1000×800, offsets (500, 400) and scale 50, the visible axes run from x -10
        // to 10 and y -8 to 8.
        val w = m.axesLengthX.toDouble()
        val h = m.axesLengthY.toDouble()
        val x = m.axesOffsetX.toDouble()
        val y = m.axesOffsetY.toDouble()
        val s = m.scale.toDouble()
        return RectD(
            -x / s,
            (y - h) / s,
            (-x + w) / s,
            y / s,
        )
    }

    override fun reset() {
        (this.host as AxesManager).run {
            // Puts the axes origin at the centre of the view and restores the starting scale.
            axesOffsetX = axesLengthX / 2
            axesOffsetY = axesLengthY / 2
            scale = initialScale
        }
    }

    override fun translate(offsetAxes: SizeD) {
        val view = this.host as GeometryView
        view.axesManager.run {
            // The axes offset is turned into device pixels by the view's own strategy. Only the x
            // offset moves, and the y offset is passed back unchanged.
            val sizeClient = axesStrategy.sizeToDevice(offsetAxes)
            val clientOffsetX = (axesOffsetX + sizeClient.width).toInt()
            view.axesManager.setOffsetFromClient(clientOffsetX, axesOffsetY)
        }
    }

    override fun hitTest(ptClient: PointD, d: Double): Boolean {
        // Hits only near the vertical line where axes x is 0: true when the touch is less than d
        // pixels from it, ignoring y.
        val x = (host as GeometryView).axesManager.axesOffsetX
        // -2147483647 marks an offset that is not set
        return -2147483647 != x && Math.abs(ptClient.x - x) < d
    }

    /**
     * This strategy never contains a point, drag does nothing, and clampRange returns its range
     * unchanged.
     */
    override fun containsPoint(ptClient: PointD, d: Double): Boolean {
        return false
    }

    override fun drag(pointDevice: PointD, d: Double) {
    }

    override fun clampRange(start: Int, endInclusive: Int): IntArray {
        return intArrayOf(start, endInclusive)
    }

    override fun rectToAxes(rect: RectD): RectD {
        val mode = this.host as AxesManager
        val x = mode.axesOffsetX.toDouble()
        val y = mode.axesOffsetY.toDouble()
        val s = mode.scale.toDouble()
        // Top and bottom trade places because device y grows downward while axes y grows upward.
        return RectD(
            (rect.left - x) / s, (y - rect.bottom) / s,
            (rect.right - x) / s, (y - rect.top) / s,
        )
    }

    override fun sizeToAxes(sizeAxes: SizeD): SizeD {
        val s = (this.host as AxesManager).scale.toDouble()
        // Height is negated for the same y flip. A height of 100 at scale 50 becomes -2.
        return SizeD(sizeAxes.width / s, sizeAxes.height * -1 / s)
    }

    override fun pointToAxes(pointClient: PointD): PointD {
        val m = this.host as AxesManager
        val x = m.axesOffsetX.toDouble()
        val y = m.axesOffsetY.toDouble()
        val s = m.scale.toDouble()
        // Client (600, 300) with offsets (500, 400) and scale 50 maps to axes (2, 2).
        return PointD((pointClient.x - x) / s, (y - pointClient.y) / s,)
    }

    override fun lengthToAxes(distanceClient: Double): Double {
        return distanceClient / (host as AxesManager).scale
    }

    override fun sizeToDevice(d: SizeD): SizeD {
        val sc = (host as AxesManager).scale.toDouble()
        // This is the inverse of sizeToAxes, so height is negated again.
        return SizeD(d.width * sc, d.height * -1 * sc)
    }

    override fun lengthToDevice(d: Double): Double =
        d * (host as AxesManager).scale.toDouble()

    override fun pointToDevice(pointAxes: PointD): PointD {
        val m = this.host as AxesManager
        val ox = m.axesOffsetX.toDouble()
        val oy = m.axesOffsetY.toDouble()
        val sc = m.scale.toDouble()

        // This inverts pointToAxes, so axes (2, 2) maps back to client (600, 300).
        return PointD(pointAxes.x * sc + ox, oy - pointAxes.y * sc)
    }
}
