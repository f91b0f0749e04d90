/*
 * Holds one text expression under a key with a version number, and exposes it through the
 * ElementValue interface. setValue accepts either another VxExpression, whose version and text it
 * copies, or a plain String. Every branch of setValue, including a rejected value, fires the
 * listener registered through setListener. write and the BinaryReader constructor use the same
 * field order (key, version, then text), so a record written by one is read back by the other. The
 * numeric and geometric conversions do not apply here; they only log an error and return a fixed
 * value.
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

class VxExpression(
    override val key: String,
    var version: Int,
    private var text: String
) : ElementValue {
    override val typeCode get() = 16646417
    override fun getValue(): Any = text
    /**
     * Any non-empty text counts as valid, so reset and a rejected setValue both leave the
     * expression invalid.
     */
    override fun isValid() = 0 < text.length
    override fun reset() { text = "" }
    override fun toInteger(): Int {
        AppLogs.error("IllegalMethodInvokingException@VxExpression.toInteger")
        return -2147483647
    }
    override fun toFloat(): Float {
        AppLogs.error("IllegalMethodInvokingException@VxExpression.toFloat")
        return -3.4028235E38f
    }
    override fun toDouble(): Double {
        AppLogs.error("IllegalMethodInvokingException@VxExpression.toDouble")
        return -1.7976931348623157E308
    }
    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxExpression.toPointD")
        return PointD.empty()
    }
    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxExpression.toSizeD")
        return SizeD.empty()
    }
    override fun toString() = text
    override val flags get() = EF_FLAGS
    override fun setListener(callback: (() -> Unit)?) { onChange = callback }
    override fun setValue(newValue: Any) = when(newValue) {
        is VxExpression -> {
            // Copying from another instance also takes its version, while the String branch keeps
            // the current version.
            version = newValue.version
            text = newValue.text
            onChange?.invoke()
            true
        }
        is String -> {
            text = newValue
            onChange?.invoke()
            true
        }
        else -> {
            // A rejected value clears the text before the error is logged, so listeners still see
            // a change to an invalid expression.
            text = ""
            onChange?.invoke()
            AppLogs.error("UnacceptableValueException@VxExpression.setValue:" +
                    newValue::class.simpleName + "-" + newValue.toString())
            false
        }
    }
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeString(key)
        binaryWriter.writeInteger(version)
        binaryWriter.writeString(text)
    }

    /**
     * Built once per instance with this as owner, so the flags getter returns the same object on
     * each call.
     */
    private val EF_FLAGS = ElementFlags(
        DialogCancelAction(this, 5),
        ResultDispatcher(this, 17)
    )

    private var onChange: (() -> Unit)? = null

    /**
     * Reads key, version and text in the order write emits them.
     */
    constructor(binaryReader: BinaryReader) : this(
        binaryReader.readString(),
        binaryReader.readInteger(),
        binaryReader.readString()
    )

}
