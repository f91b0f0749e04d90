package com.briravo.eflib.storage.binary

import androidx.annotation.Keep
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.OutputStream
import java.util.zip.Deflater
import kotlin.experimental.xor

/*
 * BinaryEncoder encrypts and compresses data; BinaryDecoder with the same secret reads it back.
 */
@Keep
class BinaryEncoder(private val secret: String) {
    @Throws(IOException::class)
    fun write(fileOut: OutputStream, data: ByteArrayOutputStream) {
        val bytes = data.toByteArray()
        // hash of the secret's UTF-8 bytes
        var hash = 1
        for (b in secret.toByteArray()) {
            hash = hash * 31 + b
        }
        // the same Linear Congruential Generator as the decoder, seeded by the plain size
        var seek: Long = (((bytes.size xor hash) * 25196225373L + 11L) and 281474976710655L) ushr 16
        for (i in bytes.indices) {
            seek = (seek * 25196225373L + 11L) and 281474976710655L
            bytes[i] = (bytes[i] xor (seek ushr 40).toByte())
        }
        // compressing data
        val compressor = Deflater()
        compressor.setInput(bytes)
        compressor.finish()
        val buffer = ByteArray(4096)
        while (!compressor.finished()) {
            val c = compressor.deflate(buffer)
            fileOut.write(buffer, 0, c)
        }
        compressor.end()
    }
}
