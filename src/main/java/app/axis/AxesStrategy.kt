package app.axis

import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

/**
 * How the axes map between axes units and device pixels: one strategy per axes mode, held by the
 * AxesManager. reset() puts the origin and scale back to the mode's defaults.
 */
interface AxesStrategy {

    fun getOrder(): Int

    fun getBounds(): RectD

    fun reset()

    fun pointToAxes(pointClient: PointD): PointD

    fun pointToDevice(pointAxes: PointD): PointD

    fun rectToAxes(rect: RectD): RectD

    fun sizeToAxes(sizeAxes: SizeD): SizeD

    fun sizeToDevice(d: SizeD): SizeD

    fun lengthToAxes(distanceClient: Double): Double

    fun lengthToDevice(d: Double): Double

    /** The axes origin offsets, in pixels, for an origin put at the given client position. */
    fun clampRange(start: Int, endInclusive: Int): IntArray

    // The names the element and tool classes convert under.
    fun toAxesDistance(distanceClient: Double): Double = lengthToAxes(distanceClient)

    /**
     * The three distance aliases all delegate to lengthToAxes, so a strategy overrides
     * lengthToAxes once and every name follows.
     */
    fun toAxesLength(distanceClient: Double): Double = lengthToAxes(distanceClient)

    fun toAxesScale(distanceClient: Double): Double = lengthToAxes(distanceClient)

    /**
     * x and y are passed as clampRange's start and endInclusive, in that order.
     */
    fun toPixels(x: Int, y: Int): IntArray = clampRange(x, y)

    /**
     * rebuild is reset under another name; overriding reset changes both.
     */
    fun rebuild() = reset()
}
