/*
 * Reads values from a stream in big-endian order: length-prefixed byte arrays and strings,
 * fixed-width numbers, and expected markers. The number readers go through readFully, which loops
 * until the buffer is full or the stream ends; after a short read each returns its EMPTY sentinel
 * rather than throwing. readBytes and readString take a four-byte length from readInteger, reject
 * lengths of MAX_BUFFER_SIZE or more, and then make a single read of that many bytes. The verify
 * methods throw IOException when the stream does not hold the expected content.
 */
package com.briravo.eflib.storage.binary

import androidx.annotation.Keep
import java.io.IOException
import java.io.InputStream

/*
 * BinaryReader reads primitive and complex data
 * from bytes stored in a file or received over the network
 */

@Keep
class BinaryReader(private val inputStream: InputStream) {

    /**
     * Sentinels for a short read are negated maxima; a stored value whose bits equal one of them
     * cannot be told apart from end of stream.
     */
    companion object {
        private const val EMPTY_DOUBLE = -Double.MAX_VALUE
        private const val EMPTY_FLOAT = -Float.MAX_VALUE
        private const val EMPTY_INTEGER = -Int.MAX_VALUE
        private const val EMPTY_LONG = -Long.MAX_VALUE
        private const val MAX_BUFFER_SIZE = 1024 * 1024 // 1 MB
    }

    @Throws(IOException::class)
    fun read(): Int {
        return inputStream.read()
    }

    @Throws(IOException::class)
    fun verify(b: Byte) {
        // End of stream gives -1, which toByte turns into 0xFF, so it passes only when b is -1.
        val read: Byte = inputStream.read().toByte()
        if (read != b) {
            throw IOException("ByteMismatch")
        }
    }

    @Throws(IOException::class)
    fun read(bytes: ByteArray?): Int {
        return inputStream.read(bytes)
    }

    @Throws(IOException::class)
    fun read(bytes: ByteArray?, off: Int, len: Int): Int {
        return inputStream.read(bytes, off, len)
    }

    @Throws(IOException::class)
    fun verify(v: ByteArray) {
        val length = v.size
        val b = ByteArray(length)
        // A single read call; getting fewer than v.size bytes, or -1 at end of stream, counts as a
        // mismatch.
        val read = inputStream.read(b)
        if (length != read) {
            throw IOException("BytesMismatch")
        }
        for (i in 0 until length) {
            if (v[i] != b[i]) {
                throw IOException("BytesMismatch")
            }
        }
    }

    @Throws(IOException::class)
    fun verify(s: String) {
        // The stream must hold a four-byte length followed by exactly the bytes of s.
        if (readString() != s) {
            throw IOException("BytesMismatch")
        }
    }

    @Throws(IOException::class)
    fun readBytes(): ByteArray {
        val size = readInteger()
        // A negative length, including EMPTY_INTEGER at end of stream, passes this check and
        // yields an empty array through the size > 0 test.
        if (size >= MAX_BUFFER_SIZE) {
            throw IOException("Max buffer size exceeded")
        }
        if (size > 0) {
            val buffer = ByteArray(size)
            // One read may return fewer than size bytes, and the result is then trimmed; for
            // example size 10 with 6 bytes available gives a 6-byte array.
            val readSize = inputStream.read(buffer, 0, size)
            if (readSize < 0) {
                throw IOException("Unexpected end of stream")
            }
            if (readSize == size) {
                return buffer
            }
            val bytes = ByteArray(readSize)
            System.arraycopy(buffer, 0, bytes, 0, readSize)
            return bytes
        }
        return ByteArray(0)
    }

    @Throws(IOException::class)
    fun readDouble(): Double {
        val bytes = ByteArray(8)
        if (readFully(bytes) == 8) {
            var result: Long = 0
            for (i in 0..7) {
                result = result shl 8
                // The mask stops sign extension, so byte 0x80 adds 128 rather than -128.
                result += bytes[i].toLong() and 0xff
            }
            // The eight bytes are the raw IEEE 754 bit pattern, so 3F F0 00 00 00 00 00 00 reads
            // as 1.0.
            return java.lang.Double.longBitsToDouble(result)
        }
        return EMPTY_DOUBLE
    }

    @Throws(IOException::class)
    fun readFloat(): Float {
        val bytes = ByteArray(4)
        if (readFully(bytes) == 4) {
            var result = 0
            for (i in 0..3) {
                result = result shl 8
                result += bytes[i].toInt() and 0xff
            }
            return java.lang.Float.intBitsToFloat(result)
        }
        return EMPTY_FLOAT
    }

    private fun readFully(bytes: ByteArray): Int {
        var total = 0
        while (total < bytes.size) {
            val n = inputStream.read(bytes, total, bytes.size - total)
            // Stopping on -1 leaves total below the buffer size, which the number readers turn
            // into their sentinel.
            if (n < 0) break
            total += n
        }
        return total
    }

    fun readInteger(): Int {
        val bytes = ByteArray(4)
        if (readFully(bytes) == 4) {
            var result = 0
            for (i in 0..3) {
                result = result shl 8
                // For example bytes 00 00 01 02 build ((0·256+0)·256+1)·256+2 = 258.
                result += bytes[i].toInt() and 0xff
            }
            return result
        }
        return EMPTY_INTEGER
    }

    @Throws(IOException::class)
    fun readLong(): Long {
        val bytes = ByteArray(8)
        if (readFully(bytes) == 8) {
            var result: Long = 0
            for (i in 0..7) {
                result = result shl 8
                result += bytes[i].toLong() and 0xff
            }
            return result
        }
        return EMPTY_LONG
    }

    @Throws(IOException::class)
    fun readString(): String {
        val size = readInteger()
        if (size >= MAX_BUFFER_SIZE) {
            throw IOException("Max buffer size exceeded")
        }
        if (size > 0) {
            val buffer = ByteArray(size)
            val readSize = inputStream.read(buffer, 0, size)
            if (readSize < 0) {
                throw IOException("Unexpected end of stream")
            }
            if (readSize == size) {
                // Decoded as UTF-8, so size counts bytes rather than characters: "é" has size 2.
                return String(buffer)
            }
            val bytes = ByteArray(readSize)
            System.arraycopy(buffer, 0, bytes, 0, readSize)
            return String(bytes)
        }
        // A zero, negative or end-of-stream length gives an empty string.
        return ""
    }
}
