package com.briravo.eflib.storage.binary

import androidx.annotation.Keep
import java.io.IOException
import java.io.OutputStream

/*
 * BinaryWriter writes primitive and complex data in the layout that BinaryReader reads:
 * numbers big-endian, strings and byte arrays as a 4-byte length followed by the bytes.
 */
@Keep
class BinaryWriter(private val outputStream: OutputStream) {

    @Throws(IOException::class)
    fun write(b: Int) {
        outputStream.write(b)
    }

    @Throws(IOException::class)
    fun write(bytes: ByteArray) {
        outputStream.write(bytes)
    }

    @Throws(IOException::class)
    fun writeBytes(bytes: ByteArray) {
        writeInteger(bytes.size)
        outputStream.write(bytes)
    }

    @Throws(IOException::class)
    fun writeDouble(value: Double) {
        writeLong(java.lang.Double.doubleToLongBits(value))
    }

    @Throws(IOException::class)
    fun writeFloat(value: Float) {
        writeInteger(java.lang.Float.floatToIntBits(value))
    }

    @Throws(IOException::class)
    fun writeInteger(value: Int) {
        for (shift in 24 downTo 0 step 8) {
            outputStream.write((value ushr shift) and 0xff)
        }
    }

    @Throws(IOException::class)
    fun writeLong(value: Long) {
        for (shift in 56 downTo 0 step 8) {
            outputStream.write(((value ushr shift) and 0xff).toInt())
        }
    }

    @Throws(IOException::class)
    fun writeString(value: String) {
        writeBytes(value.toByteArray())
    }
}
