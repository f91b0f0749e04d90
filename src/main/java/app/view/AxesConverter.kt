/*
 * Converts between device and axes coordinates for the AxesManager held in data, using the same
 * formulas as ViewBridge. It differs from ViewBridge in where reset places the origin and in how
 * clampRange widens a range. Each method casts data at the time of the call, so it must still hold
 * an AxesManager.
 */
package app.view

import app.axis.AxesStrategy
import app.collections.AxesManager
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import com.briravo.eflib.math.structure.SizeD

/**
 * The axes strategy of mode 2: wraps the axes manager it converts for.
 */
class AxesConverter : AxesStrategy {

    constructor(axesManager: AxesManager) {
        this.data = axesManager
    }
    /**
     * This initializer runs before the constructor body, so data is null only until the
     * constructor assigns the manager.
     */
    var data: Any? = null

    override fun getOrder(): Int = -1

    override fun getBounds(): RectD {
        val mode = this.data as AxesManager
        val lx = mode.axesLengthX.toDouble()
        val ly = mode.axesLengthY.toDouble()
        val ox = mode.axesOffsetX.toDouble()
        val oy = mode.axesOffsetY.toDouble()
        val sc = mode.scale.toDouble()

        return RectD(
            -ox / sc,
            (oy - ly) / sc,
            (-ox + lx) / sc,
            oy / sc
        )
    }

    override fun reset() {
        (this.data as AxesManager).apply {
            axesOffsetX = 0
            // Puts the origin at the bottom-left corner. With lengths 1000×800 and scale 50,
            // getBounds then gives x from 0 to 20 and y from 0 to 16.
            axesOffsetY = axesLengthY
            scale = initialScale
        }
    }

    override fun pointToAxes(pointClient: PointD): PointD {
        val m = this.data as AxesManager
        val ox = m.axesOffsetX.toDouble()
        val oy = m.axesOffsetY.toDouble()
        val sc = m.scale.toDouble()
        return PointD(
            (pointClient.x - ox) / sc,
            (oy - pointClient.y) / sc
        )
    }

    override fun rectToAxes(rect: RectD): RectD {
        val mode = this.data as AxesManager
        val ox = mode.axesOffsetX.toDouble()
        val oy = mode.axesOffsetY.toDouble()
        val sc = mode.scale.toDouble()

        return RectD(
            (rect.left - ox) / sc, (oy - rect.bottom) / sc,
            (rect.right - ox) / sc, (oy - rect.top) / sc
        )
    }

    override fun sizeToAxes(sizeAxes: SizeD): SizeD {
        val sc = (data as AxesManager).scale.toDouble()
        return SizeD(sizeAxes.width / sc, sizeAxes.height * -1 / sc)
    }

    override fun lengthToAxes(distanceClient: Double): Double =
        distanceClient / (data as AxesManager).scale

    override fun clampRange(start: Int, endInclusive: Int): IntArray {
        // Widens the range to cover at least 0 through axesLengthY. With a length of 800, (50,
        // 300) becomes (0, 800) and (-20, 900) is kept as it is.
        return intArrayOf(Math.min(start, 0), Math.max(endInclusive, (data as AxesManager).axesLengthY))
    }

    override fun sizeToDevice(d: SizeD): SizeD {
        val sc = (data as AxesManager).scale.toDouble()
        return SizeD(d.width * sc, d.height * -1 * sc)
    }

    override fun lengthToDevice(d: Double): Double {
        return d * (data as AxesManager).scale.toDouble()
    }

    override fun pointToDevice(pointAxes: PointD): PointD {
        val m = this.data as AxesManager
        val ox = m.axesOffsetX.toDouble()
        val oy = m.axesOffsetY.toDouble()
        val sc = m.scale.toDouble()
        return PointD(
            pointAxes.x * sc + ox,
            oy - pointAxes.y * sc
        )
    }


    companion object {
        /**
         * Volatile, so an instance stored from one thread is seen by the others.
         */
        @Volatile
        var instance: AxesConverter? = null
    }
}
