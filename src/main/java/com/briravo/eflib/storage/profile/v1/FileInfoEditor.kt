/*
 * Edits a FileInfo in a detached copy and writes it into the profile's fileMap only on request. On
 * construction the copy is filled from the fileMap entry for fileKey, or, if there is none, with a
 * new unused random key, a prefixed generated name and the current time. apply checks the name
 * first and writes back only if it passes. applyAutoRename instead swaps a taken name for
 * generated ones until one is free, then always writes back.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryEditor
import com.briravo.eflib.string.Strings
import com.briravo.eflib.string.generator.ShuffleGenerator

import kotlin.random.Random

@Keep
class FileInfoEditor(
    private val profile: ProfileSchema,
    private val instanceId: String,
    private val namePrefix: String,
    private val fileKey: String?
) : BinaryEditor<FileInfo> {

    /**
     * Starts empty; the init block fills it before any caller can use it.
     */
    private val mEditCopy: FileInfo = FileInfo(null)

    override fun getEditCopy(): FileInfo = mEditCopy

    init {
        // A null fileKey and a key missing from fileMap both lead to a new entry.
        val origin = fileKey?.let {
            profile.fileMap[fileKey]
        }

        if (origin != null) {
            origin.copyTo(editCopy)
        } else {
            fillNewFileInfo()
        }
    }

    private fun fillNewFileInfo() {
        val currentTimeMillis = System.currentTimeMillis()
        val seededRandom = Random(currentTimeMillis)
        val shuffleGenerator = ShuffleGenerator()

        var uniqueId = ""
        var idExists = true
        // Retries until the generated key is not yet in fileMap; each pass seeds the generator
        // with a fresh value from the time-seeded Random.
        while (idExists) {
            uniqueId = shuffleGenerator.generate(8, 7, seededRandom.nextInt().toLong())
            idExists = profile.fileMap.containsKey(uniqueId)
        }

        val build = buildString {
            append(namePrefix)
            append(uniqueId)
        }

        // Timestamps are kept in whole seconds, e.g. 12345 ms becomes 12.
        val currentTimeSecond = currentTimeMillis / 1000
        editCopy.instanceId = instanceId
        editCopy.key = uniqueId
        editCopy.name = build
        editCopy.timeStampUpdate = currentTimeSecond
        editCopy.timeStampCreate = currentTimeSecond
    }

    private fun updateProfile() {

        val currentTimeSecond = System.currentTimeMillis() / 1000
        editCopy.timeStampUpdate = currentTimeSecond

        // The entry is looked up again at save time, so one removed since construction makes the
        // copy go in as a new entry.
        val origin = fileKey?.let {
            profile.fileMap[fileKey]
        }
        if (origin != null) {
            editCopy.copyTo(origin)
        } else {
            profile.fileMap.add(editCopy)
        }
    }

    override fun apply(): Boolean {
        val validated = validateName(editCopy.name)
        if (validated) {
            updateProfile()
        }

        return validated
    }

    /**
     * IMPORTANT Auto generate new name to prevent file name conflict
     */
    fun applyAutoRename() {

        var parentKey = fileKey
        if (parentKey == null) {
            parentKey = ""
        }

        var nameConflict = profile.fileMap.containsName(parentKey, editCopy.name)
        val shuffleGenerator = ShuffleGenerator()
        val seededRandom = Random(System.currentTimeMillis())
        // Each pass makes a new name from namePrefix and a new suffix and checks it again; the
        // loop ends only on an unused name.
        while (nameConflict) {
            val uniqueId = shuffleGenerator.generate(8, 7, seededRandom.nextInt().toLong())
            val newName = buildString {
                append(namePrefix)
                append(uniqueId)
            }
            editCopy.name = newName
            nameConflict = profile.fileMap.containsName(parentKey, newName)
        }

        updateProfile()
    }

    fun validateName(name: String): Boolean {
        var parentKey = fileKey
        if (parentKey == null) {
            parentKey = ""
        }


        // A name passes only if it matches the filename pattern and containsName finds it nowhere
        // under the same key in fileMap.
        return Strings.matchFilename(name) &&
                !profile.fileMap.containsName(parentKey, name)
    }
}
