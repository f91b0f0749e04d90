package app.profile

import androidx.annotation.Keep
import com.briravo.eflib.common.FlagSet
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.ProfilePackage

/**
 * The paint profile of a member: axes, stroke, label, text, highlight and reminder styles that
 * new elements and the renderers take. Colours are 0xAARRGGBB ints; a field set from outside is
 * marked changed by the caller through profilePackage. read and write keep one field order.
 */
@Keep
class ProfileBundle(val profilePackage: ProfilePackage?) : com.briravo.eflib.storage.profile.v1.ProfileBundle {

    var version = 1

    private var mPaintFlags = 0
    val paintFlags = FlagSet({ mPaintFlags }, { value ->
        mPaintFlags = value
        profilePackage?.hasChanges = true
    })

    var axesMode = 0
    var axisDivision = 0
    var defaultMode = 0
    var defaultDivisionX = 0
    var defaultScale = 100
    var axisStrokeWidth = 2
    var axisTextSize = 28
    var axisColorDay = 0xFF000000.toInt()
    var axisColorNight = 0xFFFFFFFF.toInt()
    var gridColorDay = 0xFFD0D0D0.toInt()
    var gridColorNight = 0xFF404040.toInt()
    var axesColor = 0xFF000000.toInt()
    var axisDashColor = 0xFF808080.toInt()
    var axisDashLength = 20
    var axisDashTotal = 10
    var pointColor = 0xFF0000FF.toInt()
    var lineColor = 0xFF000000.toInt()
    var circleBorderColor = 0xFF000000.toInt()
    var polygonFillColor = 0x400000FF
    var pointSize = 10
    var pointRadius = 20
    var maxPointRadius = 20
    var strokeColorDay = 0xFF000000.toInt()
    var strokeColorNight = 0xFFFFFFFF.toInt()
    var strokeStyle = 0
    var strokeType = 0
    var strokeWidth = 4
    var interiorColor = 0x400000FF
    var fillColorDay = 0xFFFFFFFF.toInt()
    var fillColorNight = 0xFF000000.toInt()
    var labelColorDay = 0xFF000000.toInt()
    var labelColorNight = 0xFFFFFFFF.toInt()
    var textColorDay = 0xFF000000.toInt()
    var textColorNight = 0xFFFFFFFF.toInt()
    var textSize = 32
    var textFillColor = 0xFF000000.toInt()
    var textBorderColor = 0xFFFFFFFF.toInt()
    var textFillReverseColor = 0xFFFFFFFF.toInt()
    var textStrokeReverseColor = 0xFF000000.toInt()
    var highlightOuterColorDay = 0x400000FF
    var highlightOuterColorNight = 0x40FFFF00
    var highlightInnerColorDay = 0xFFFFFFFF.toInt()
    var highlightInnerColorNight = 0xFF000000.toInt()
    var haloColorDay = 0x400000FF
    var haloColorNight = 0x40FFFF00
    var haloInnerColorDay = 0xFFFFFFFF.toInt()
    var haloInnerColorNight = 0xFF000000.toInt()
    var outerColorDay = 0x400000FF
    var outerColorNight = 0x40FFFF00
    var innerColorDay = 0xFFFFFFFF.toInt()
    var innerColorNight = 0xFF000000.toInt()
    var highlightColorDay = 0xFFFFFFFF.toInt()
    var highlightColorNight = 0xFF000000.toInt()
    var reminderBorderColor = 0xFF808080.toInt()
    var reminderFillColor = 0xFFFFFFE0.toInt()
    var reminderRadius = 24
    var reminderTextBorderColor = 0xFFFFFFFF.toInt()
    var reminderTextFillColor = 0xFF000000.toInt()
    var reminderTextSize = 32
    var reminderTextFrameColor = 0xFF808080.toInt()
    var reminderTextBgColor = 0xFFFFFFE0.toInt()
    var reminderTextMaxWidth = 48

    var labelTextSize = 32f
    var highlightSpace = 4f
    var haloWidth = 4f
    var highlightWidth = 4f
    var outlineWidth = 4f
    var highlightStrokeWidth = 2f

    var closureRange = 24.0
    var pickTolerance = 24.0
    var crosshairColor = 0xFF808080.toInt()
    var crosshairNightColor = 0xFF808080.toInt()
    var vertexColor = 0xFF0000FF.toInt()
    var vertexNightColor = 0xFF00FFFF.toInt()
    var anchorColor = 0xFFFF0000.toInt()
    var anchorNightColor = 0xFFFF0000.toInt()
    var pointColorDayFlagged = 0xFFFF0000.toInt()
    var pointColorDayPlain = 0xFF0000FF.toInt()
    var pointColorNightFlagged = 0xFFFF8080.toInt()
    var pointColorNightPlain = 0xFF80C0FF.toInt()
    var edgeColor = 0xFF000000.toInt()
    var edgeNightColor = 0xFFFFFFFF.toInt()
    var lineWidth = 2f
    var edgeWidth = 4f
    var vertexRadius = 8f

    // Names other callers use for the day colours.
    var labelColor: Int
        get() = labelColorDay
        set(value) { labelColorDay = value }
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
        get() = strokeColorDay
        set(value) { strokeColorDay = value }
    var circleStrokeColorB: Int
        get() = strokeColorNight
        set(value) { strokeColorNight = value }
    var circleInteriorColorA: Int
        get() = interiorColor
        set(value) { interiorColor = value }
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
    var axesStyle: Int
        get() = axisDivision
        set(value) { axisDivision = value }

    // Settings of those callbacks that no writer or renderer reads; they are kept in memory only
    // and are not part of the stored field order of read and write.
    var circleInteriorColorB = 0x400000FF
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

    override fun apply(data: Any): Boolean {
        if (data !is ProfileBundle) return false
        version = data.version
        mPaintFlags = data.mPaintFlags
        axesMode = data.axesMode
        axisDivision = data.axisDivision
        defaultMode = data.defaultMode
        defaultDivisionX = data.defaultDivisionX
        defaultScale = data.defaultScale
        axisStrokeWidth = data.axisStrokeWidth
        axisTextSize = data.axisTextSize
        axisColorDay = data.axisColorDay
        axisColorNight = data.axisColorNight
        gridColorDay = data.gridColorDay
        gridColorNight = data.gridColorNight
        axesColor = data.axesColor
        axisDashColor = data.axisDashColor
        axisDashLength = data.axisDashLength
        axisDashTotal = data.axisDashTotal
        pointColor = data.pointColor
        lineColor = data.lineColor
        circleBorderColor = data.circleBorderColor
        polygonFillColor = data.polygonFillColor
        pointSize = data.pointSize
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
        textFillColor = data.textFillColor
        textBorderColor = data.textBorderColor
        textFillReverseColor = data.textFillReverseColor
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
        profilePackage?.hasChanges = true
        return true
    }

    override fun read(binaryReader: BinaryReader) {
        version = binaryReader.readInteger()
        mPaintFlags = binaryReader.readInteger()
        axesMode = binaryReader.readInteger()
        axisDivision = binaryReader.readInteger()
        defaultMode = binaryReader.readInteger()
        defaultDivisionX = binaryReader.readInteger()
        defaultScale = binaryReader.readInteger()
        axisStrokeWidth = binaryReader.readInteger()
        axisTextSize = binaryReader.readInteger()
        axisColorDay = binaryReader.readInteger()
        axisColorNight = binaryReader.readInteger()
        gridColorDay = binaryReader.readInteger()
        gridColorNight = binaryReader.readInteger()
        axesColor = binaryReader.readInteger()
        axisDashColor = binaryReader.readInteger()
        axisDashLength = binaryReader.readInteger()
        axisDashTotal = binaryReader.readInteger()
        pointColor = binaryReader.readInteger()
        lineColor = binaryReader.readInteger()
        circleBorderColor = binaryReader.readInteger()
        polygonFillColor = binaryReader.readInteger()
        pointSize = binaryReader.readInteger()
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
        textFillColor = binaryReader.readInteger()
        textBorderColor = binaryReader.readInteger()
        textFillReverseColor = binaryReader.readInteger()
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
        labelTextSize = binaryReader.readFloat()
        highlightSpace = binaryReader.readFloat()
        haloWidth = binaryReader.readFloat()
        highlightWidth = binaryReader.readFloat()
        outlineWidth = binaryReader.readFloat()
        highlightStrokeWidth = binaryReader.readFloat()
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

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(version)
        binaryWriter.writeInteger(mPaintFlags)
        binaryWriter.writeInteger(axesMode)
        binaryWriter.writeInteger(axisDivision)
        binaryWriter.writeInteger(defaultMode)
        binaryWriter.writeInteger(defaultDivisionX)
        binaryWriter.writeInteger(defaultScale)
        binaryWriter.writeInteger(axisStrokeWidth)
        binaryWriter.writeInteger(axisTextSize)
        binaryWriter.writeInteger(axisColorDay)
        binaryWriter.writeInteger(axisColorNight)
        binaryWriter.writeInteger(gridColorDay)
        binaryWriter.writeInteger(gridColorNight)
        binaryWriter.writeInteger(axesColor)
        binaryWriter.writeInteger(axisDashColor)
        binaryWriter.writeInteger(axisDashLength)
        binaryWriter.writeInteger(axisDashTotal)
        binaryWriter.writeInteger(pointColor)
        binaryWriter.writeInteger(lineColor)
        binaryWriter.writeInteger(circleBorderColor)
        binaryWriter.writeInteger(polygonFillColor)
        binaryWriter.writeInteger(pointSize)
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
        binaryWriter.writeInteger(textFillColor)
        binaryWriter.writeInteger(textBorderColor)
        binaryWriter.writeInteger(textFillReverseColor)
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
        binaryWriter.writeFloat(lineWidth)
        binaryWriter.writeFloat(edgeWidth)
        binaryWriter.writeFloat(vertexRadius)
    }
}
