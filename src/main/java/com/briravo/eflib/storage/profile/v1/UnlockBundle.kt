/*
 * Stores a profile's unlock settings (a flag word, an unlock method number, a PIN and a pattern
 * byte array) and checks candidate PINs and patterns against them. Setters and the flags consumer
 * mark the owning ProfilePackage as changed when one exists. read and write stream the four fields
 * in the same order. apply always returns false, so this bundle is filled only through read or its
 * setters.
 */
package com.briravo.eflib.storage.profile.v1

import androidx.annotation.Keep

import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter

import java.io.IOException

@Keep
class UnlockBundle(private val profilePackage: ProfilePackage?) : ProfileBundle {
    /**
     * Raw bits behind flags; read assigns it directly.
     */
    private var mFlags: Int = 0
    var flags: UnlockFlags = UnlockFlags(
        { mFlags },
        { value ->
            mFlags = value
            profilePackage?.hasChanges = true
        }
    )
        set(flags) {
            field = flags
            profilePackage?.hasChanges = true
        }
    var unlockMethod: Int = 0
        set(unlockMethod) {
            field = unlockMethod
            profilePackage?.hasChanges = true
        }
    var unlockPattern: ByteArray = ByteArray(0)
        set(unlockPattern) {
            field = unlockPattern
            profilePackage?.hasChanges = true
        }
    var unlockPin: String = ""
        set(unlockPin) {
            field = unlockPin
            profilePackage?.hasChanges = true
        }

    override fun apply(data: Any): Boolean {
        return false
    }

    @Throws(IOException::class)
    override fun read(binaryReader: BinaryReader) {
        // Order must match write: flags, method, PIN, then pattern.
        mFlags = binaryReader.readInteger()
        unlockMethod = binaryReader.readInteger()
        unlockPin = binaryReader.readString()
        unlockPattern = binaryReader.readBytes()
    }

    fun verifyUnlockPattern(unlockPattern: ByteArray): Boolean {
        // Differing lengths fail at once; otherwise every byte must match position by position, so
        // two empty arrays match.
        val count = this.unlockPattern.size
        if (count != unlockPattern.size) return false
        return (0 until count).all { i -> this.unlockPattern[i] == unlockPattern[i] }
    }

    fun verifyUnlockPin(unlockPin: String): Boolean {
        // Exact, case-sensitive string equality; an empty stored PIN matches only an empty input.
        return this.unlockPin == unlockPin
    }

    @Throws(IOException::class)
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeInteger(mFlags)
        binaryWriter.writeInteger(unlockMethod)
        binaryWriter.writeString(unlockPin)
        binaryWriter.writeBytes(unlockPattern)
    }

    @Keep
    companion object {
        /**
         * Same fallback as SecurityBundle.from: a bundle with no ProfilePackage whose setters mark
         * nothing.
         */
        fun from(schema: ProfileSchema?): UnlockBundle = schema?.run {
            getBundle(UnlockBundle::class)
        } ?: UnlockBundle(null)

        @JvmStatic
        fun flagBits(bundle: UnlockBundle): Int = bundle.mFlags
    }
}
