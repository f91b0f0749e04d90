package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryContent
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.string.generator.ShuffleGenerator

import kotlin.random.Random

/**
 * One drawing file of a profile: its key (the file name on disk), shown name, flags and times in
 * seconds.
 */
@Keep
class FileInfo(private val profilePackage: ProfilePackage?) : BinaryContent {

    @Keep
    companion object {
        @JvmStatic
        fun initialValue(fileInfo: FileInfo): Int = fileInfo.mFlags

        @JvmStatic
        fun applyValue(fileInfo: FileInfo, value: Int) {
            fileInfo.mFlags = value
            fileInfo.profilePackage?.hasChanges = true
        }
    }

    private var mFlags = 0

    val flags = FileFlags({ initialValue(this) }, { value -> applyValue(this, value) })

    var instanceId = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var key = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var name = ""
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var timeStampCreate = 0L
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    var timeStampUpdate = 0L
        set(value) {
            field = value
            profilePackage?.hasChanges = true
        }

    fun copyTo(target: FileInfo) {
        target.mFlags = mFlags
        target.instanceId = instanceId
        target.key = key
        target.name = name
        target.timeStampCreate = timeStampCreate
        target.timeStampUpdate = timeStampUpdate
        target.profilePackage?.hasChanges = true
    }

    /**
     * Copies this entry for the given profile under a key not yet in its file map.
     */
    fun copyTo(profile: ProfileSchema): FileInfo {
        val target = FileInfo(null)
        copyTo(target)
        val seededRandom = Random(System.currentTimeMillis())
        var uniqueId = key
        while (profile.fileMap.containsKey(uniqueId)) {
            uniqueId = ShuffleGenerator().generate(8, 7, seededRandom.nextLong())
        }
        target.key = uniqueId
        return target
    }

    override fun read(binaryReader: BinaryReader) {
        mFlags = binaryReader.readInteger()
        instanceId = binaryReader.readString()
        key = binaryReader.readString()
        name = binaryReader.readString()
        timeStampCreate = binaryReader.readLong()
        timeStampUpdate = binaryReader.readLong()
    }

    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(mFlags)
        binaryWriter.writeString(instanceId)
        binaryWriter.writeString(key)
        binaryWriter.writeString(name)
        binaryWriter.writeLong(timeStampCreate)
        binaryWriter.writeLong(timeStampUpdate)
    }
}
