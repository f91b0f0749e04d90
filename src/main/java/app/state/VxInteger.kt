/*
 * Holds one integer under a key with a version number, where the value -2147483647 marks it as
 * unset. isValid checks for that marker, reset and a rejected setValue store it, and toString then
 * gives "Invalid". setValue takes either another VxInteger, copying its version and value, or an
 * Int. Every branch fires the listener registered through setListener. write and the BinaryReader
 * constructor share the field order key, version, value.
 */
package app.state

import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.util.Locale

class VxInteger(
    override val key: String,
    var version: Int,
    private var value: Int
) : ElementValue {
    override val typeCode get() = 16646405
    override fun getValue(): Any = value
    override fun isValid() = value != -2147483647
    override fun reset() { value = -2147483647 }
    override fun toInteger() = value
    override fun toFloat() = value.toFloat()
    override fun toDouble() = value.toDouble()
    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxInteger.toPointD")
        return PointD.empty()
    }
    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxInteger.toSizeD")
        return SizeD.empty()
    }
    override fun toString(): String {
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale, so 42 gives "42".
        return if (isValid()) "%d".format(Locale.ENGLISH, value)
        else "Invalid"
    }
    override val flags get() = EF_FLAGS
    override fun setListener(callback: (() -> Unit)?) { onChange = callback }
    override fun setValue(newValue: Any) = when(newValue) {
        is VxInteger -> {
            version = newValue.version
            value = newValue.value
            onChange?.invoke()
            true
        }
        is Int -> {
            // An Int equal to the unset marker is stored as is, so setValue returns true yet
            // isValid becomes false.
            value = newValue
            onChange?.invoke()
            true
        }
        else -> {
            // A rejected value stores the unset marker and still notifies listeners before the
            // error is logged.
            value = -2147483647
            onChange?.invoke()
            AppLogs.error("UnacceptableValueException@VxInteger.setValue:" +
                    newValue::class.simpleName + "-" + newValue.toString())
            false
        }
    }
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeString(key)
        binaryWriter.writeInteger(version)
        binaryWriter.writeInteger(value)
    }

    private val EF_FLAGS = ElementFlags(
        DialogCancelAction(this, 6),
        ResultDispatcher(this, 18)
    )

    private var onChange: (() -> Unit)? = null

    /**
     * Reads key, version and value in the order write emits them.
     */
    constructor(binaryReader: BinaryReader) : this(
        binaryReader.readString(),
        binaryReader.readInteger(),
        binaryReader.readInteger()
    )

}
