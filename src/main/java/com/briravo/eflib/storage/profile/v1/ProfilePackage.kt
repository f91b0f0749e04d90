/*
 * Loads and saves the whole profile map as one encoded file. load decodes the file with the
 * secret, checks the header bytes and reads the map; if the file is missing or loading throws one
 * of the caught exceptions, it creates a Guest profile and saves. save writes the header and map
 * to memory, encodes the bytes into the file, and clears the changed flag. ProfileMap and the
 * bundles report edits back through hasChanges.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.storage.binary.BinaryDecoder
import com.briravo.eflib.storage.binary.BinaryEncoder
import com.briravo.eflib.storage.binary.BinaryPackage
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.DataFormatException

@Keep
class ProfilePackage(profileSchemaBuilder: ProfileSchemaBuilder, private val packageFile: File, private val packageSecret: String) : BinaryPackage {

    companion object {
        private const val PROFILE_PACKAGE_HEADER = "EasyFoundationProfileV1"
    }

    private var mHasChanges: Boolean = false

    override fun getHasChanges(): Boolean = mHasChanges

    override fun setHasChanges(hasChanges: Boolean) {
        mHasChanges = hasChanges
    }

    val profileMap = ProfileMap(this, profileSchemaBuilder)

    override fun load() {
        // Reset first, so only what reading or Guest creation sets afterwards stays marked.
        hasChanges = false

        if (packageFile.exists()) {
            try {
                val fileInputStream = FileInputStream(packageFile)
                val byteArrayInputStream = BinaryDecoder(packageSecret).read(fileInputStream)
                val binaryReader = BinaryReader(byteArrayInputStream)
                // The header is checked before the map is read, because the map data starts right
                // after it.
                binaryReader.verify(PROFILE_PACKAGE_HEADER.toByteArray())
                profileMap.read(binaryReader)
                byteArrayInputStream.close()
                fileInputStream.close()
                // Only a successful read returns here; the three caught exceptions fall through to
                // the Guest fallback, and any others propagate.
                return
            } catch (e: SecurityException) {
                AppLogs.info("SecurityException@ProfilePackage.load:" + e.message)
            } catch (e: IOException) {
                AppLogs.info("IOException@ProfilePackage.load:" + e.message)
            } catch (e: DataFormatException) {
                AppLogs.info("DataFormatException@ProfilePackage.load:" + e.message)
            }
        }

        // create sets hasChanges, so the save that follows always writes.
        profileMap.create("Guest")
        save()
    }


    override fun save() {
        val exists = packageFile.exists()
        // An existing, unchanged file is left as it is; a missing file is always written, even
        // with no changes.
        if (exists && !hasChanges) return

        val fileOutputStream = FileOutputStream(packageFile)
        val byteArrayOutputStream = ByteArrayOutputStream()
        val binaryWriter = BinaryWriter(byteArrayOutputStream)

        binaryWriter.write(PROFILE_PACKAGE_HEADER.toByteArray())
        profileMap.write(binaryWriter)
        // The whole payload is buffered in memory, then encoded with the same secret that load
        // decodes with.
        BinaryEncoder(packageSecret).write(fileOutputStream, byteArrayOutputStream)
        byteArrayOutputStream.close()
        fileOutputStream.close()
        // Cleared only after the write, so a failure during the write leaves the package marked
        // changed.
        hasChanges = false

        // exists was taken before the write, so it tells a new file from an overwrite.
        if (!exists) {
            AppLogs.info("FileCreate@ProfileAdapter.saveProfilePackage:" + packageFile.absolutePath)
        } else {
            AppLogs.info("FileOverwrite@ProfileAdapter.saveProfilePackage" + packageFile.absolutePath)
        }
    }
}
