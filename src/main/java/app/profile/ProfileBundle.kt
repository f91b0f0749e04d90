/*
 * Keeps one member's paint settings as observed fields, plus alias properties and a fixed stored
 * layout. Each stored field except the bit flags is a kept delegate, so assigning it through its
 * own name, an alias, apply or read sets hasChanges on profilePackage. The bit flags sit in
 * mPaintFlags and are reached through paintFlags. apply copies another bundle's stored fields, and
 * read and write move the same 78 values in one fixed sequence. A field that is added, removed or
 * moved must change in all three methods together, or every later value is read into the wrong
 * field.
 */
package app.profile

import androidx.annotation.Keep
import com.briravo.eflib.common.FlagSet
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.ProfilePackage
import kotlin.properties.Delegates

/**
 * The paint profile of a member: axes, stroke, label, text, highlight and reminder styles that
 * new elements and the renderers take. Colours are 0xAARRGGBB ints; setting a stored field marks
 * profilePackage changed, as the setters of the other bundles do. read and write keep one field order.
 */
@Keep
class ProfileBundle(val profilePackage: ProfilePackage?) : com.briravo.eflib.storage.profile.v1.ProfileBundle {

    /**
     * Delegates.observable runs the observer after every assignment, even one that stores the
     * value already held, so any set marks the package. When profilePackage is null nothing is
     * marked. T comes from the initial literal: kept(1) gives an Int field, kept(32f) a Float and
     * kept(24.0) a Double, and read and write must use the matching reader and writer call.
     */
    private fun <T> kept(initial: T) = Delegates.observable(initial) { _, _, _ -> profilePackage?.hasChanges = true }

    /**
     * The first value written and read; nothing in this class branches on it.
     */
    var version by kept(1)

    /**
     * Backing int for the bit flags. It is not a delegate, so apply and read assign it directly
     * without marking the package; only the setter lambda of paintFlags marks.
     */
    private var mPaintFlags = 0
    /**
     * The first lambda returns the current int and the second stores a new one and then marks the
     * package, so flag changes made through this FlagSet are saved like the delegated fields.
     */
    val paintFlags = FlagSet({ mPaintFlags }, { value ->
        mPaintFlags = value
        profilePackage?.hasChanges = true
    })

    /**
     * Aliased below as axesMode; both names read and write this one field.
     */
    var defaultMode by kept(0)
    var defaultDivisionX by kept(0)
    /**
     * Starts at 100 for a new bundle; read replaces it with the stored value.
     */
    var defaultScale by kept(100)
    var axisStrokeWidth by kept(2)
    var axisTextSize by kept(28)
    /**
     * 0xFF000000 is above Int.MAX_VALUE, so Kotlin types the literal as Long; toInt() keeps the 32
     * bits and gives a negative Int. Any colour with alpha 0x80 or more needs this, while
     * 0x400000FF fits in an Int as written.
     */
    var axisColorDay by kept(0xFF000000.toInt())
    var axisColorNight by kept(0xFFFFFFFF.toInt())
    var gridColorDay by kept(0xFFD0D0D0.toInt())
    var gridColorNight by kept(0xFF404040.toInt())
    var axisDashColor by kept(0xFF808080.toInt())
    var axisDashLength by kept(20)
    var axisDashTotal by kept(10)
    var circleBorderColor by kept(0xFF000000.toInt())
    var pointRadius by kept(20)
    var maxPointRadius by kept(20)
    var strokeColorDay by kept(0xFF000000.toInt())
    var strokeColorNight by kept(0xFFFFFFFF.toInt())
    var strokeStyle by kept(0)
    var strokeType by kept(0)
    var strokeWidth by kept(4)
    /**
     * In the 0xAARRGGBB form this is alpha 0x40, 64 of 255, over pure blue: a partly transparent
     * fill.
     */
    var interiorColor by kept(0x400000FF)
    var fillColorDay by kept(0xFFFFFFFF.toInt())
    var fillColorNight by kept(0xFF000000.toInt())
    var labelColorDay by kept(0xFF000000.toInt())
    var labelColorNight by kept(0xFFFFFFFF.toInt())
    var textColorDay by kept(0xFF000000.toInt())
    var textColorNight by kept(0xFFFFFFFF.toInt())
    var textSize by kept(32)
    var textBorderColor by kept(0xFFFFFFFF.toInt())
    var textStrokeReverseColor by kept(0xFF000000.toInt())
    var highlightOuterColorDay by kept(0x400000FF)
    var highlightOuterColorNight by kept(0x40FFFF00)
    var highlightInnerColorDay by kept(0xFFFFFFFF.toInt())
    var highlightInnerColorNight by kept(0xFF000000.toInt())
    var haloColorDay by kept(0x400000FF)
    var haloColorNight by kept(0x40FFFF00)
    var haloInnerColorDay by kept(0xFFFFFFFF.toInt())
    var haloInnerColorNight by kept(0xFF000000.toInt())
    var outerColorDay by kept(0x400000FF)
    var outerColorNight by kept(0x40FFFF00)
    var innerColorDay by kept(0xFFFFFFFF.toInt())
    var innerColorNight by kept(0xFF000000.toInt())
    var highlightColorDay by kept(0xFFFFFFFF.toInt())
    var highlightColorNight by kept(0xFF000000.toInt())
    var reminderBorderColor by kept(0xFF808080.toInt())
    var reminderFillColor by kept(0xFFFFFFE0.toInt())
    var reminderRadius by kept(24)
    var reminderTextBorderColor by kept(0xFFFFFFFF.toInt())
    var reminderTextFillColor by kept(0xFF000000.toInt())
    var reminderTextSize by kept(32)
    var reminderTextFrameColor by kept(0xFF808080.toInt())
    var reminderTextBgColor by kept(0xFFFFFFE0.toInt())
    var reminderTextMaxWidth by kept(48)

    /**
     * Float fields; read and write move them with readFloat and writeFloat at this point in the
     * sequence, after the 55 integers from version through reminderTextMaxWidth.
     */
    var labelTextSize by kept(32f)
    var highlightSpace by kept(4f)
    var haloWidth by kept(4f)
    var highlightWidth by kept(4f)
    var outlineWidth by kept(4f)
    var highlightStrokeWidth by kept(2f)

    /**
     * The only two Double fields, moved with readDouble and writeDouble right after the six
     * floats.
     */
    var closureRange by kept(24.0)
    var pickTolerance by kept(24.0)
    var crosshairColor by kept(0xFF808080.toInt())
    var crosshairNightColor by kept(0xFF808080.toInt())
    var vertexColor by kept(0xFF0000FF.toInt())
    var vertexNightColor by kept(0xFF00FFFF.toInt())
    var anchorColor by kept(0xFFFF0000.toInt())
    var anchorNightColor by kept(0xFFFF0000.toInt())
    /**
     * Flagged and plain colours are stored as day and night pairs in this order, which read and
     * write repeat.
     */
    var pointColorDayFlagged by kept(0xFFFF0000.toInt())
    var pointColorDayPlain by kept(0xFF0000FF.toInt())
    var pointColorNightFlagged by kept(0xFFFF8080.toInt())
    var pointColorNightPlain by kept(0xFF80C0FF.toInt())
    var edgeColor by kept(0xFF000000.toInt())
    var edgeNightColor by kept(0xFFFFFFFF.toInt())
    /**
     * The last three stored values, all Float; write ends with vertexRadius.
     */
    var lineWidth by kept(2f)
    var edgeWidth by kept(4f)
    var vertexRadius by kept(8f)

    // Names the paint settings screen (MeOptionPaintFragment) sets; each stands for the field that
    // new elements and the renderers read for the same value.
    var axesMode: Int
        get() = defaultMode
        set(value) { defaultMode = value }
    var axisDivision: Int
        get() = defaultDivisionX
        set(value) { defaultDivisionX = value }
    var axesColor: Int
        get() = axisColorDay
        set(value) { axisColorDay = value }
    /**
     * pointColor aliases the plain day point colour, not the flagged one.
     */
    var pointColor: Int
        get() = pointColorDayPlain
        set(value) { pointColorDayPlain = value }
    /**
     * pointSize and freePointRadius below both read and write pointRadius, so the two settings
     * cannot differ.
     */
    var pointSize: Int
        get() = pointRadius
        set(value) { pointRadius = value }
    /**
     * lineColor and strokeColor below are the same field, strokeColorDay.
     */
    var lineColor: Int
        get() = strokeColorDay
        set(value) { strokeColorDay = value }
    var polygonFillColor: Int
        get() = interiorColor
        set(value) { interiorColor = value }
    var textFillColor: Int
        get() = textColorDay
        set(value) { textColorDay = value }
    var textFillReverseColor: Int
        get() = textColorNight
        set(value) { textColorNight = value }

    // Names other callers use for the day colours.
    var labelColor: Int
        get() = labelColorDay
        set(value) { labelColorDay = value }
    /**
     * labelColor, labelTextColor and textColorA all map to labelColorDay, so setting any one
     * changes what the others return.
     */
    var labelTextColor: Int
        get() = labelColorDay
        set(value) { labelColorDay = value }
    var labelTextColorNight: Int
        get() = labelColorNight
        set(value) { labelColorNight = value }
    var haloColor: Int
        get() = haloColorDay
        set(value) { haloColorDay = value }
    var highlightColor: Int
        get() = highlightColorDay
        set(value) { highlightColorDay = value }
    var strokeColor: Int
        get() = strokeColorDay
        set(value) { strokeColorDay = value }
    var textColor: Int
        get() = textColorDay
        set(value) { textColorDay = value }

    // Names the older paint settings callbacks (PaintIntCallback, PaintColorCallback) use. A is the
    // day colour, B the night one (they preview B when localNightMode is 2). Each name stands for
    // the field the element writers and renderers read for the same preview element.
    val flags: FlagSet
        get() = paintFlags
    /**
     * In this A/B set, textColorA and textColorB are the label colours, while textBoxColorA and
     * textBoxColorB map to the text colours.
     */
    var textColorA: Int
        get() = labelColorDay
        set(value) { labelColorDay = value }
    var textColorB: Int
        get() = labelColorNight
        set(value) { labelColorNight = value }
    var textBoxColorA: Int
        get() = textColorDay
        set(value) { textColorDay = value }
    var textBoxColorB: Int
        get() = textColorNight
        set(value) { textColorNight = value }
    var circleStrokeColorA: Int
        get() = circleBorderColor
        set(value) { circleBorderColor = value }
    /**
     * B here is the general night stroke colour, shared with strokeColorNight, while A has its own
     * field, circleBorderColor.
     */
    var circleStrokeColorB: Int
        get() = strokeColorNight
        set(value) { strokeColorNight = value }
    var circleInteriorColorA: Int
        get() = interiorColor
        set(value) { interiorColor = value }
    /**
     * Converts between Int and the Float labelTextSize: the getter truncates toward zero, so 32.7f
     * reads back as 32, and setting 30 stores 30f.
     */
    var doubleTextSize: Int
        get() = labelTextSize.toInt()
        set(value) { labelTextSize = value.toFloat() }
    var textBoxTextSize: Int
        get() = textSize
        set(value) { textSize = value }
    var freePointRadius: Int
        get() = pointRadius
        set(value) { pointRadius = value }
    var circleStrokeWidth: Int
        get() = strokeWidth
        set(value) { strokeWidth = value }
    var axesWidth: Int
        get() = axisStrokeWidth
        set(value) { axisStrokeWidth = value }
    /**
     * Shares defaultDivisionX with axisDivision.
     */
    var axesStyle: Int
        get() = defaultDivisionX
        set(value) { defaultDivisionX = value }

    // Settings of those callbacks that no writer or renderer reads; they are kept in memory only
    // and are not part of the stored field order of read and write.
    var circleInteriorColorB = 0x400000FF
    /**
     * Plain vars, not kept delegates: assigning them does not mark profilePackage, and apply does
     * not copy them, so they keep their own values across apply, read and write.
     */
    var labelSize = 32
    var tickSize = 12
    var pointStrokeWidth = 2
    var extraSize1 = 4
    var extraSize2 = 4
    var extraSize3 = 4
    var extraSize4 = 4
    var extraSize5 = 4
    var extraSize6 = 4
    var extraSize7 = 4
    var extraSize8 = 4

    /**
     * Returns false and changes nothing when data is not a ProfileBundle. Otherwise it copies each
     * stored field in the order of read, and the in-memory-only settings are left as they are.
     */
    override fun apply(data: Any): Boolean {
        if (data !is ProfileBundle) return false
        version = data.version
        // Copied straight into the backing int, since the private field of another instance of
        // this class is visible here; this bypasses the FlagSet lambda.
        mPaintFlags = data.mPaintFlags
        defaultMode = data.defaultMode
        defaultDivisionX = data.defaultDivisionX
        defaultScale = data.defaultScale
        axisStrokeWidth = data.axisStrokeWidth
        axisTextSize = data.axisTextSize
        axisColorDay = data.axisColorDay
        axisColorNight = data.axisColorNight
        gridColorDay = data.gridColorDay
        gridColorNight = data.gridColorNight
        axisDashColor = data.axisDashColor
        axisDashLength = data.axisDashLength
        axisDashTotal = data.axisDashTotal
        circleBorderColor = data.circleBorderColor
        pointRadius = data.pointRadius
        maxPointRadius = data.maxPointRadius
        strokeColorDay = data.strokeColorDay
        strokeColorNight = data.strokeColorNight
        strokeStyle = data.strokeStyle
        strokeType = data.strokeType
        strokeWidth = data.strokeWidth
        interiorColor = data.interiorColor
        fillColorDay = data.fillColorDay
        fillColorNight = data.fillColorNight
        labelColorDay = data.labelColorDay
        labelColorNight = data.labelColorNight
        textColorDay = data.textColorDay
        textColorNight = data.textColorNight
        textSize = data.textSize
        textBorderColor = data.textBorderColor
        textStrokeReverseColor = data.textStrokeReverseColor
        highlightOuterColorDay = data.highlightOuterColorDay
        highlightOuterColorNight = data.highlightOuterColorNight
        highlightInnerColorDay = data.highlightInnerColorDay
        highlightInnerColorNight = data.highlightInnerColorNight
        haloColorDay = data.haloColorDay
        haloColorNight = data.haloColorNight
        haloInnerColorDay = data.haloInnerColorDay
        haloInnerColorNight = data.haloInnerColorNight
        outerColorDay = data.outerColorDay
        outerColorNight = data.outerColorNight
        innerColorDay = data.innerColorDay
        innerColorNight = data.innerColorNight
        highlightColorDay = data.highlightColorDay
        highlightColorNight = data.highlightColorNight
        reminderBorderColor = data.reminderBorderColor
        reminderFillColor = data.reminderFillColor
        reminderRadius = data.reminderRadius
        reminderTextBorderColor = data.reminderTextBorderColor
        reminderTextFillColor = data.reminderTextFillColor
        reminderTextSize = data.reminderTextSize
        reminderTextFrameColor = data.reminderTextFrameColor
        reminderTextBgColor = data.reminderTextBgColor
        reminderTextMaxWidth = data.reminderTextMaxWidth
        labelTextSize = data.labelTextSize
        highlightSpace = data.highlightSpace
        haloWidth = data.haloWidth
        highlightWidth = data.highlightWidth
        outlineWidth = data.outlineWidth
        highlightStrokeWidth = data.highlightStrokeWidth
        closureRange = data.closureRange
        pickTolerance = data.pickTolerance
        crosshairColor = data.crosshairColor
        crosshairNightColor = data.crosshairNightColor
        vertexColor = data.vertexColor
        vertexNightColor = data.vertexNightColor
        anchorColor = data.anchorColor
        anchorNightColor = data.anchorNightColor
        pointColorDayFlagged = data.pointColorDayFlagged
        pointColorDayPlain = data.pointColorDayPlain
        pointColorNightFlagged = data.pointColorNightFlagged
        pointColorNightPlain = data.pointColorNightPlain
        edgeColor = data.edgeColor
        edgeNightColor = data.edgeNightColor
        lineWidth = data.lineWidth
        edgeWidth = data.edgeWidth
        vertexRadius = data.vertexRadius
        // Marks the package even when profilePackage's flag was cleared during the copy; it has no
        // effect when profilePackage is null.
        profilePackage?.hasChanges = true
        return true
    }

    /**
     * Reads 55 integers, 6 floats, 2 doubles, 12 integers and then 3 floats, 78 values in all. The
     * stream has no field names, so this sequence must match write exactly, and the same 78 are
     * read whatever version holds. Each delegated assignment marks the package as it loads.
     */
    override fun read(binaryReader: BinaryReader) {
        version = binaryReader.readInteger()
        mPaintFlags = binaryReader.readInteger()
        defaultMode = binaryReader.readInteger()
        defaultDivisionX = binaryReader.readInteger()
        defaultScale = binaryReader.readInteger()
        axisStrokeWidth = binaryReader.readInteger()
        axisTextSize = binaryReader.readInteger()
        axisColorDay = binaryReader.readInteger()
        axisColorNight = binaryReader.readInteger()
        gridColorDay = binaryReader.readInteger()
        gridColorNight = binaryReader.readInteger()
        axisDashColor = binaryReader.readInteger()
        axisDashLength = binaryReader.readInteger()
        axisDashTotal = binaryReader.readInteger()
        circleBorderColor = binaryReader.readInteger()
        pointRadius = binaryReader.readInteger()
        maxPointRadius = binaryReader.readInteger()
        strokeColorDay = binaryReader.readInteger()
        strokeColorNight = binaryReader.readInteger()
        strokeStyle = binaryReader.readInteger()
        strokeType = binaryReader.readInteger()
        strokeWidth = binaryReader.readInteger()
        interiorColor = binaryReader.readInteger()
        fillColorDay = binaryReader.readInteger()
        fillColorNight = binaryReader.readInteger()
        labelColorDay = binaryReader.readInteger()
        labelColorNight = binaryReader.readInteger()
        textColorDay = binaryReader.readInteger()
        textColorNight = binaryReader.readInteger()
        textSize = binaryReader.readInteger()
        textBorderColor = binaryReader.readInteger()
        textStrokeReverseColor = binaryReader.readInteger()
        highlightOuterColorDay = binaryReader.readInteger()
        highlightOuterColorNight = binaryReader.readInteger()
        highlightInnerColorDay = binaryReader.readInteger()
        highlightInnerColorNight = binaryReader.readInteger()
        haloColorDay = binaryReader.readInteger()
        haloColorNight = binaryReader.readInteger()
        haloInnerColorDay = binaryReader.readInteger()
        haloInnerColorNight = binaryReader.readInteger()
        outerColorDay = binaryReader.readInteger()
        outerColorNight = binaryReader.readInteger()
        innerColorDay = binaryReader.readInteger()
        innerColorNight = binaryReader.readInteger()
        highlightColorDay = binaryReader.readInteger()
        highlightColorNight = binaryReader.readInteger()
        reminderBorderColor = binaryReader.readInteger()
        reminderFillColor = binaryReader.readInteger()
        reminderRadius = binaryReader.readInteger()
        reminderTextBorderColor = binaryReader.readInteger()
        reminderTextFillColor = binaryReader.readInteger()
        reminderTextSize = binaryReader.readInteger()
        reminderTextFrameColor = binaryReader.readInteger()
        reminderTextBgColor = binaryReader.readInteger()
        reminderTextMaxWidth = binaryReader.readInteger()
        // The reader switches to floats here; write must switch at the same point.
        labelTextSize = binaryReader.readFloat()
        highlightSpace = binaryReader.readFloat()
        haloWidth = binaryReader.readFloat()
        highlightWidth = binaryReader.readFloat()
        outlineWidth = binaryReader.readFloat()
        highlightStrokeWidth = binaryReader.readFloat()
        // Doubles come between the two integer runs.
        closureRange = binaryReader.readDouble()
        pickTolerance = binaryReader.readDouble()
        crosshairColor = binaryReader.readInteger()
        crosshairNightColor = binaryReader.readInteger()
        vertexColor = binaryReader.readInteger()
        vertexNightColor = binaryReader.readInteger()
        anchorColor = binaryReader.readInteger()
        anchorNightColor = binaryReader.readInteger()
        pointColorDayFlagged = binaryReader.readInteger()
        pointColorDayPlain = binaryReader.readInteger()
        pointColorNightFlagged = binaryReader.readInteger()
        pointColorNightPlain = binaryReader.readInteger()
        edgeColor = binaryReader.readInteger()
        edgeNightColor = binaryReader.readInteger()
        lineWidth = binaryReader.readFloat()
        edgeWidth = binaryReader.readFloat()
        vertexRadius = binaryReader.readFloat()
    }

    /**
     * Writes the current values in the same sequence read consumes, beginning with version and the
     * raw flags int. The in-memory-only settings are never written.
     */
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(version)
        binaryWriter.writeInteger(mPaintFlags)
        binaryWriter.writeInteger(defaultMode)
        binaryWriter.writeInteger(defaultDivisionX)
        binaryWriter.writeInteger(defaultScale)
        binaryWriter.writeInteger(axisStrokeWidth)
        binaryWriter.writeInteger(axisTextSize)
        binaryWriter.writeInteger(axisColorDay)
        binaryWriter.writeInteger(axisColorNight)
        binaryWriter.writeInteger(gridColorDay)
        binaryWriter.writeInteger(gridColorNight)
        binaryWriter.writeInteger(axisDashColor)
        binaryWriter.writeInteger(axisDashLength)
        binaryWriter.writeInteger(axisDashTotal)
        binaryWriter.writeInteger(circleBorderColor)
        binaryWriter.writeInteger(pointRadius)
        binaryWriter.writeInteger(maxPointRadius)
        binaryWriter.writeInteger(strokeColorDay)
        binaryWriter.writeInteger(strokeColorNight)
        binaryWriter.writeInteger(strokeStyle)
        binaryWriter.writeInteger(strokeType)
        binaryWriter.writeInteger(strokeWidth)
        binaryWriter.writeInteger(interiorColor)
        binaryWriter.writeInteger(fillColorDay)
        binaryWriter.writeInteger(fillColorNight)
        binaryWriter.writeInteger(labelColorDay)
        binaryWriter.writeInteger(labelColorNight)
        binaryWriter.writeInteger(textColorDay)
        binaryWriter.writeInteger(textColorNight)
        binaryWriter.writeInteger(textSize)
        binaryWriter.writeInteger(textBorderColor)
        binaryWriter.writeInteger(textStrokeReverseColor)
        binaryWriter.writeInteger(highlightOuterColorDay)
        binaryWriter.writeInteger(highlightOuterColorNight)
        binaryWriter.writeInteger(highlightInnerColorDay)
        binaryWriter.writeInteger(highlightInnerColorNight)
        binaryWriter.writeInteger(haloColorDay)
        binaryWriter.writeInteger(haloColorNight)
        binaryWriter.writeInteger(haloInnerColorDay)
        binaryWriter.writeInteger(haloInnerColorNight)
        binaryWriter.writeInteger(outerColorDay)
        binaryWriter.writeInteger(outerColorNight)
        binaryWriter.writeInteger(innerColorDay)
        binaryWriter.writeInteger(innerColorNight)
        binaryWriter.writeInteger(highlightColorDay)
        binaryWriter.writeInteger(highlightColorNight)
        binaryWriter.writeInteger(reminderBorderColor)
        binaryWriter.writeInteger(reminderFillColor)
        binaryWriter.writeInteger(reminderRadius)
        binaryWriter.writeInteger(reminderTextBorderColor)
        binaryWriter.writeInteger(reminderTextFillColor)
        binaryWriter.writeInteger(reminderTextSize)
        binaryWriter.writeInteger(reminderTextFrameColor)
        binaryWriter.writeInteger(reminderTextBgColor)
        binaryWriter.writeInteger(reminderTextMaxWidth)
        // Floats start here, matching readFloat in read.
        binaryWriter.writeFloat(labelTextSize)
        binaryWriter.writeFloat(highlightSpace)
        binaryWriter.writeFloat(haloWidth)
        binaryWriter.writeFloat(highlightWidth)
        binaryWriter.writeFloat(outlineWidth)
        binaryWriter.writeFloat(highlightStrokeWidth)
        binaryWriter.writeDouble(closureRange)
        binaryWriter.writeDouble(pickTolerance)
        binaryWriter.writeInteger(crosshairColor)
        binaryWriter.writeInteger(crosshairNightColor)
        binaryWriter.writeInteger(vertexColor)
        binaryWriter.writeInteger(vertexNightColor)
        binaryWriter.writeInteger(anchorColor)
        binaryWriter.writeInteger(anchorNightColor)
        binaryWriter.writeInteger(pointColorDayFlagged)
        binaryWriter.writeInteger(pointColorDayPlain)
        binaryWriter.writeInteger(pointColorNightFlagged)
        binaryWriter.writeInteger(pointColorNightPlain)
        binaryWriter.writeInteger(edgeColor)
        binaryWriter.writeInteger(edgeNightColor)
        // The final three floats close the record that read expects.
        binaryWriter.writeFloat(lineWidth)
        binaryWriter.writeFloat(edgeWidth)
        binaryWriter.writeFloat(vertexRadius)
    }
}
