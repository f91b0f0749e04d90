/*
 * Holds a selected index and five accuracy settings for a profile and stores them as six integers
 * in one fixed order. The accuracy setters mark the owning profile as changed, while selectedIndex
 * has a plain setter, so its changes are flagged by IndexedSetter or read. The init block hands
 * ElementFlags a getter for selectedIndex and an IndexedSetter bound to index 0.
 */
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
        // areaAccuracy through runtimeAccuracy still hold 0.
        ElementFlags({ selectedIndex }, IndexedSetter(this, 0))
    }

    var areaAccuracy = 1
        set(value) { field = value; profile?.setHasChanges(true) }
    var lengthAccuracy = 4
        set(value) { field = value; profile?.setHasChanges(true) }
    var angleAccuracy = 3
        set(value) { field = value; profile?.setHasChanges(true) }
    var areaExpAccuracy = 4
        set(value) { field = value; profile?.setHasChanges(true) }
    var runtimeAccuracy = 3
        set(value) { field = value; profile?.setHasChanges(true) }

    override fun apply(data: Any) = false

    /**
     * Must consume integers in exactly the order write emits them; reordering either method shifts
     * every later value. The explicit setHasChanges calls repeat what the accuracy setters already
     * do.
     */
    override fun read(binaryReader: BinaryReader) {
        selectedIndex = binaryReader.readInteger()
        areaAccuracy = binaryReader.readInteger()
        profile?.setHasChanges(true)
        lengthAccuracy = binaryReader.readInteger()
        profile?.setHasChanges(true)
        angleAccuracy = binaryReader.readInteger()
        profile?.setHasChanges(true)
        areaExpAccuracy = binaryReader.readInteger()
        profile?.setHasChanges(true)
        runtimeAccuracy = binaryReader.readInteger()
        profile?.setHasChanges(true)
    }

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(selectedIndex)
        binaryWriter.writeInteger(areaAccuracy)
        binaryWriter.writeInteger(lengthAccuracy)
        binaryWriter.writeInteger(angleAccuracy)
        binaryWriter.writeInteger(areaExpAccuracy)
        binaryWriter.writeInteger(runtimeAccuracy)
    }

}
