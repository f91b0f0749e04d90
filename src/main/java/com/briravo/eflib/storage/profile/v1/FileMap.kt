package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

/**
 * The drawing files of one profile, keyed by file key.
 */
@Keep
class FileMap(private val profilePackage: ProfilePackage?) : BinaryContent {

    private val fileMap = LinkedHashMap<String, FileInfo>()

    val all: MutableList<FileInfo> get() = ArrayList(fileMap.values)

    fun add(fileInfo: FileInfo) {
        fileMap[fileInfo.key] = fileInfo
        profilePackage?.hasChanges = true
    }

    fun containsKey(key: String): Boolean = fileMap.containsKey(key)

    /**
     * Whether another entry than the one under exceptKey already has this name.
     */
    fun containsName(exceptKey: String, name: String): Boolean =
        fileMap.values.any { it.key != exceptKey && it.name == name }

    operator fun get(key: String): FileInfo? = fileMap[key]

    fun remove(key: String) {
        if (fileMap.remove(key) != null) profilePackage?.hasChanges = true
    }

    override fun read(binaryReader: BinaryReader) {
        fileMap.clear()
        val size = binaryReader.readInteger()
        for (i in 0 until size) {
            val fileInfo = FileInfo(profilePackage)
            fileInfo.read(binaryReader)
            fileMap[fileInfo.key] = fileInfo
        }
    }

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(fileMap.size)
        fileMap.values.forEach { it.write(binaryWriter) }
    }
}
