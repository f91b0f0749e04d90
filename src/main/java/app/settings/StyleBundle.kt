/*
 * Holds a profile's style settings (a version, then 37 integers for sizes, spacing and colours)
 * and persists them as 38 integers in declaration order. read and write must walk the fields in
 * the same sequence, because the binary format carries no names or tags, only position. All
 * properties have plain setters, so read marks the profile as changed explicitly after each field
 * except version. Colours are kept as packed 32-bit Int values.
 */
package app.settings

import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.ProfileBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage

class StyleBundle(val profile: ProfilePackage?) : ProfileBundle {

    /**
     * Written first and read back before every other field; read stores whatever value it finds
     * without checking it.
     */
    var version = 1

    /**
     * Built while the object is still being constructed and given this; since initializers run in
     * declaration order, any read of the fields below from inside those constructors would see 0,
     * not the defaults listed here.
     */
    val lazyColors = ElementFlags(DialogCancelAction(this, 15), ResultDispatcher(this, 26))

    var gridWidth = 0
    var gridHeight = 0
    var cellWidth = 100
    /**
     * A hex literal above Int.MAX_VALUE is a Long, and toInt keeps its low 32 bits, so 0xFFFFFFFF
     * becomes -1 and 0xFF000000 becomes -16777216.
     */
    var cellBorder = 0xFFFFFFFF.toInt()
    var primaryColor = 0xFF000000.toInt()
    var secondaryColor = 0xFF000000.toInt()
    var backgroundColor = 0xFFC0C0C0.toInt()
    var panelColor = 0xFFC0C0C0.toInt()
    var borderColor = 0xFF808080.toInt()
    var lineWidth = 2
    var fontSize = 20
    var textColor = 0xFF808080.toInt()
    var highlightColor = 0xFF808080.toInt()
    var selectionColor = 0xFF808080.toInt()
    var hoverColor = 0xFF808080.toInt()
    var errorColor = 0xFFFF0000.toInt()
    var warningColor = 0xFFFF0000.toInt()
    var labelPadding = 16
    var linkColor = 0xFF008000.toInt()
    var visitedColor = 0xFF008000.toInt()
    var accentColor = 0xFF0000FF.toInt()
    var focusColor = 0xFF0000FF.toInt()
    /**
     * The only colour default whose top byte is 0 instead of 0xFF.
     */
    var inactiveColor = 0
    var titleSize = 16
    var titleColor = 0xFF000000.toInt()
    var titleBackground = 0xFFC0C0C0.toInt()
    var subtitleSize = 40
    var subtitleColor = 0xFF000000.toInt()
    var subtitleBackground = 0xFFC0C0C0.toInt()
    var bodySize = 40
    var bodyColor = 0xFF000000.toInt()
    var bodyBackground = 0xFFC0C0C0.toInt()
    var captionSize = 40
    var highlightAccent = 0xFFFF00FF.toInt()
    var alertAccent = 0xFFFF00FF.toInt()
    var iconSize = 20
    var iconMargin = 8

    /**
     * Returns false without looking at data.
     */
    override fun apply(data: Any) = false

    /**
     * Each readInteger consumes the next integer, so this sequence must mirror write one to one;
     * dropping, adding or moving a line in only one method misaligns every later field. Every
     * assignment after version is followed by setHasChanges, since these setters do not mark the
     * profile on their own.
     */
    override fun read(binaryReader: BinaryReader) {
        // No change mark follows this field, unlike every field after it.
        version = binaryReader.readInteger()
        gridWidth = binaryReader.readInteger()
        profile?.setHasChanges(true)
        gridHeight = binaryReader.readInteger()
        profile?.setHasChanges(true)
        cellWidth = binaryReader.readInteger()
        profile?.setHasChanges(true)
        cellBorder = binaryReader.readInteger()
        profile?.setHasChanges(true)
        primaryColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        secondaryColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        backgroundColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        panelColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        borderColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        lineWidth = binaryReader.readInteger()
        profile?.setHasChanges(true)
        fontSize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        textColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        highlightColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        selectionColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        hoverColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        errorColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        warningColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        labelPadding = binaryReader.readInteger()
        profile?.setHasChanges(true)
        linkColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        visitedColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        accentColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        focusColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        inactiveColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        titleSize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        titleColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        titleBackground = binaryReader.readInteger()
        profile?.setHasChanges(true)
        subtitleSize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        subtitleColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        subtitleBackground = binaryReader.readInteger()
        profile?.setHasChanges(true)
        bodySize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        bodyColor = binaryReader.readInteger()
        profile?.setHasChanges(true)
        bodyBackground = binaryReader.readInteger()
        profile?.setHasChanges(true)
        captionSize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        highlightAccent = binaryReader.readInteger()
        profile?.setHasChanges(true)
        alertAccent = binaryReader.readInteger()
        profile?.setHasChanges(true)
        iconSize = binaryReader.readInteger()
        profile?.setHasChanges(true)
        // The 38th and last integer; a new field must be added at the same position in both read
        // and write to keep the two sequences aligned.
        iconMargin = binaryReader.readInteger()
        profile?.setHasChanges(true)
    }

    /**
     * Emits version and then each field as a bare integer, in the same order read expects, 38
     * values in all.
     */
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(version)
        binaryWriter.writeInteger(gridWidth)
        binaryWriter.writeInteger(gridHeight)
        binaryWriter.writeInteger(cellWidth)
        binaryWriter.writeInteger(cellBorder)
        binaryWriter.writeInteger(primaryColor)
        binaryWriter.writeInteger(secondaryColor)
        binaryWriter.writeInteger(backgroundColor)
        binaryWriter.writeInteger(panelColor)
        binaryWriter.writeInteger(borderColor)
        binaryWriter.writeInteger(lineWidth)
        binaryWriter.writeInteger(fontSize)
        binaryWriter.writeInteger(textColor)
        binaryWriter.writeInteger(highlightColor)
        binaryWriter.writeInteger(selectionColor)
        binaryWriter.writeInteger(hoverColor)
        binaryWriter.writeInteger(errorColor)
        binaryWriter.writeInteger(warningColor)
        binaryWriter.writeInteger(labelPadding)
        binaryWriter.writeInteger(linkColor)
        binaryWriter.writeInteger(visitedColor)
        binaryWriter.writeInteger(accentColor)
        binaryWriter.writeInteger(focusColor)
        binaryWriter.writeInteger(inactiveColor)
        binaryWriter.writeInteger(titleSize)
        binaryWriter.writeInteger(titleColor)
        binaryWriter.writeInteger(titleBackground)
        binaryWriter.writeInteger(subtitleSize)
        binaryWriter.writeInteger(subtitleColor)
        binaryWriter.writeInteger(subtitleBackground)
        binaryWriter.writeInteger(bodySize)
        binaryWriter.writeInteger(bodyColor)
        binaryWriter.writeInteger(bodyBackground)
        binaryWriter.writeInteger(captionSize)
        binaryWriter.writeInteger(highlightAccent)
        binaryWriter.writeInteger(alertAccent)
        binaryWriter.writeInteger(iconSize)
        binaryWriter.writeInteger(iconMargin)
    }

}
