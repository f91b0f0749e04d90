/*
 * Keeps the axes state of one GeometryView (mode, scale, grid division, axis lengths and offsets)
 * and turns points between axes and client coordinates through a strategy chosen by the mode. Each
 * length and offset setter stores its value in a field and also pushes it into a named slot of one
 * of the two axis elements, so those elements draw what the fields hold. readFrom and writeTo move
 * the same nine integers in the same order, so a change to one must be matched in the other.
 * setAxesMode replaces the strategy but resets it at once only after ready is set; before that it
 * only sets pendingRebuild.
 */
package app.collections

import app.axis.AxesStrategy
import app.axis.AxisElement
import app.axis.AxisXElement
import app.axis.AxisYElement
import app.lottie.LogAxesStrategy
import app.lottie.ViewBridge
import app.view.AxesConverter
import app.profile.ProfileBundle
import app.util.EmptyLists
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import kotlin.math.log10
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

class AxesManager(val view: GeometryView) {
    var ready = false
    var pendingRebuild = false
    @JvmField
    var axesOffsetX = 0
    @JvmField
    var axesOffsetY = 0
    /**
     * Falls back to a bundle built from null when the app has no profile or the profile has no
     * such bundle, so the defaults below always have a source.
     */
    val settings: ProfileBundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
    val tickBase = 100
    val minScale = 1
    val maxScale = 10000
    @JvmField
    var axesMode = settings.defaultMode
    var axisDivisionX = settings.defaultDivisionX
    val initialScale = settings.defaultScale
    var scale = initialScale
    @JvmField
    var axesLengthX = 600
    @JvmField
    var axesLengthY = 800
    var axesStrategy: AxesStrategy = ViewBridge(this)
    val lengthXElements = AxisXElement(view)
    val lengthYElements = AxisYElement(view)
    val flagsX = AxisElement(view, lengthXElements)
    val flagsY = AxisElement(view, lengthYElements)

    fun toClient(axes: PointD): PointD = axesStrategy.pointToDevice(axes)

    // The names the paint settings callbacks use: the axes style is the grid division drawn, the
    // stroke width the profile's axis stroke width that AxesRenderer reads.
    fun setStyle(style: Int) {
        axisDivisionX = style
    }

    var strokeWidth: Int
        get() = settings.axisStrokeWidth
        set(value) { settings.axisStrokeWidth = value }

    fun toAxes(pointcp: PointD): PointD = axesStrategy.pointToAxes(pointcp)

    /**
     * Picks a tick step from the leading part of scale. The scale is divided by its power of ten
     * and multiplied by 100, then halved when that part is 2 to under 5 and cut to a fifth when it
     * is 5 or more. Scale 350 gives 3.5, so 350 halved is 175; scale 700 gives 7, so 700 times 0.2
     * is 140; scale 1 gives 100. The result always lies from 100 up to under 250.
     */
    fun tickSpacing(): Float {
        val ipower = log10(scale.toDouble()).toInt()
        val scaleTemp = scale.toDouble() / 10.0.pow(ipower.toDouble())
        var tickStep = 100.0 * scaleTemp
        if (5.0 <= scaleTemp) {
            tickStep *= 0.2
        } else if (2.0 <= scaleTemp) {
            tickStep *= 0.5
        }
        return tickStep.toFloat()
    }

    /**
     * Converts the client point to pixel offsets through the current strategy, so the result
     * depends on the mode and scale in force at the time of the call.
     */
    fun setOffsetFromClient(cpXIP: Int, cpYIP: Int) {
        val offsets = axesStrategy.toPixels(cpXIP, cpYIP)
        setAxesOffsetX(offsets[0])
        setAxesOffsetY(offsets[1])
    }

    /**
     * Reads mode, division, scale, the two flag values, lengths X then Y, and offsets X then Y.
     */
    fun readFrom(src: BinaryReader) {
        setAxesMode(src.readInteger())
        axisDivisionX = src.readInteger()
        scale = src.readInteger()
        flagsX.flags.setValue(src.readInteger())
        flagsY.flags.setValue(src.readInteger())
        setAxesLengthX(src.readInteger())
        setAxesLengthY(src.readInteger())
        setAxesOffsetX(src.readInteger())
        setAxesOffsetY(src.readInteger())
        // Sets the strategy from the mode just read, with the same mapping as setAxesMode.
        axesStrategy = when (axesMode) {
            1 -> LogAxesStrategy(this)
            2 -> AxesConverter(this)
            else -> ViewBridge(this)
        }
        // Each load adds both flag elements to the view's element manager, each with an empty
        // list.
        val mgrElements = view.elementManager
        mgrElements.add(flagsX, EmptyLists.list)
        mgrElements.add(flagsY, EmptyLists.list)
    }

    /**
     * Mode 1 selects the logarithmic strategy, 2 the converter, and any other value the view
     * bridge.
     */
    fun setAxesMode(value: Int) {
        axesMode = value
        val strategy = when (value) {
            1 -> LogAxesStrategy(this)
            2 -> AxesConverter(this)
            else -> ViewBridge(this)
        }
        axesStrategy = strategy
        // Until ready is set, reset is put off by leaving pendingRebuild true for other code to
        // act on.
        if (ready) {
            strategy.reset()
        } else {
            pendingRebuild = true
        }
    }

    fun setAxesLengthX(pxCP: Int) {
        axesLengthX = pxCP
        val slot = lengthXElements.findSlot("AxesLengthX")
        slot.value.setValue(pxCP)
    }

    fun setAxesLengthY(pxCP: Int) {
        axesLengthY = pxCP
        val slot = lengthYElements.findSlot("AxesLengthY")
        slot.value.setValue(pxCP)
    }

    fun setAxesOffsetX(offset: Int) {
        axesOffsetX = offset
        val slot = lengthYElements.findSlot("AxesOffsetX")
        slot.value.setValue(offset)
    }

    fun setAxesOffsetY(offset: Int) {
        axesOffsetY = offset
        val slot = lengthXElements.findSlot("AxesOffsetY")
        slot.value.setValue(offset)
    }

    fun zoomAt(cpX: Int, cpY: Int, scaleNP: Int) {
        // The offsets come from the strategy before the new scale is stored, so they are worked
        // out under the old scale.
        val offsets = axesStrategy.toPixels(cpX, cpY)
        // Clamps the requested scale to 1..10000, so 0 becomes 1 and 20000 becomes 10000.
        val scale = min(max(scaleNP, minScale), maxScale)
        setAxesOffsetX(offsets[0])
        setAxesOffsetY(offsets[1])
        this.scale = scale
    }

    fun writeTo(out: BinaryWriter) {
        out.writeInteger(axesMode)
        out.writeInteger(axisDivisionX)
        out.writeInteger(scale)
        out.writeInteger(flagsX.flags.getValue())
        out.writeInteger(flagsY.flags.getValue())
        out.writeInteger(axesLengthX)
        out.writeInteger(axesLengthY)
        out.writeInteger(axesOffsetX)
        out.writeInteger(axesOffsetY)
    }
}
