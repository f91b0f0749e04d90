package com.briravo.eflib.storage.binary

import androidx.annotation.Keep
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.zip.Inflater
import kotlin.experimental.xor

/*
 * BinaryDecoder decompresses and decrypts stored data.
 */

@Keep
class BinaryDecoder(private val secret: String) {

    /**
     * The whole stream is buffered in memory, inflated, then XOR-decrypted in place. Closing
     * fileIn is left to the caller.
     */
    @Throws(IOException::class)
    fun read(fileIn: InputStream): ByteArrayInputStream {
        ByteArrayOutputStream().use { baos ->
            val buffer = ByteArray(4096)

            var c: Int
            // loading compressed data from file
            while (fileIn.read(buffer).also { c = it } != -1) {
                baos.write(buffer, 0, c)
            }

            // decompressing data
            val decompressor = Inflater()
            decompressor.setInput(baos.toByteArray())
            baos.reset()
            while (!decompressor.finished()) {
                c = decompressor.inflate(buffer)
                // With no output and no more input, the data ended before the deflate end marker;
                // without this check the loop would never finish.
                if (c == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    decompressor.end()
                    throw IOException("Compressed data is incomplete")
                }
                baos.write(buffer, 0, c)
            }
            decompressor.end()

            val bytes = baos.toByteArray()
            // hash of the secret's UTF-8 bytes
            val secretBytes = secret.toByteArray()
            // Int arithmetic wraps on overflow, and the bytes are signed.
            var hash = 1
            for (b in secretBytes) {
                hash = hash * 31 + b
            }
            // initialize Linear Congruential Generator
            var seek: Long = (((bytes.size xor hash) * 25196225373L + 11L) and 281474976710655L) ushr 16
            // decrypt bytes
            for (i in bytes.indices) {
                // advance the generator and XOR with its top 8 bits
                seek = (seek * 25196225373L + 11L) and 281474976710655L
                bytes[i] = (bytes[i] xor (seek ushr 40).toByte())
            }

            // return decompressed and decoded data
            return ByteArrayInputStream(bytes)
        }
    }
}
