package app.settings

import app.element.ElementFlags
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.storage.profile.v1.ProfileBundle
import com.briravo.eflib.storage.profile.v1.ProfilePackage

class AppearanceBundle(val profile: ProfilePackage?) : ProfileBundle {

    var selectedIndex = 0

    init {
        // Initializers run in declaration order, so this runs after selectedIndex is set but while
        // rowCount through margin still hold 0.
        ElementFlags({ selectedIndex }, IndexedSetter(this, 0))
    }

    var rowCount = 1
    var columnCount = 4
    var spacing = 3
    var padding = 4
    var margin = 3

    override fun apply(data: Any) = false

    /**
     * Reads the six fields in the exact order write emits them; reordering either side shifts
     * every later value. selectedIndex alone is read without marking changes.
     */
    override fun read(binaryReader: BinaryReader) {
        selectedIndex = binaryReader.readInteger()
        rowCount = binaryReader.readInteger()
        profile?.setHasChanges(true)
        columnCount = binaryReader.readInteger()
        profile?.setHasChanges(true)
        spacing = binaryReader.readInteger()
        profile?.setHasChanges(true)
        padding = binaryReader.readInteger()
        profile?.setHasChanges(true)
        margin = binaryReader.readInteger()
        profile?.setHasChanges(true)
    }

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(selectedIndex)
        binaryWriter.writeInteger(rowCount)
        binaryWriter.writeInteger(columnCount)
        binaryWriter.writeInteger(spacing)
        binaryWriter.writeInteger(padding)
        binaryWriter.writeInteger(margin)
    }

}
