/*
 * Holds one label string under a key with a version number. Unlike a non-empty check, validity
 * here is decided by Strings.matchLabel. setValue takes either another VxLabel, copying its
 * version and text, or any String. Every branch fires the listener registered through setListener.
 * write and the BinaryReader constructor use the field order key, version, text.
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
import com.briravo.eflib.string.Strings

class VxLabel(
    override val key: String,
    var version: Int,
    private var text: String
) : ElementValue {
    override val typeCode get() = 16646418
    override fun getValue(): Any = text
    /**
     * Validity is evaluated on each call rather than when the text is set. A String that
     * matchLabel rejects is still stored by setValue with a true result, and only shows up here as
     * invalid.
     */
    override fun isValid() = Strings.matchLabel(text)
    override fun reset() { text = "" }
    override fun toInteger(): Int {
        AppLogs.error("IllegalMethodInvokingException@VxLabel.toInteger")
        return -2147483647
    }
    override fun toFloat(): Float {
        AppLogs.error("IllegalMethodInvokingException@VxLabel.toFloat")
        return -3.4028235E38f
    }
    override fun toDouble(): Double {
        AppLogs.error("IllegalMethodInvokingException@VxLabel.toDouble")
        return -1.7976931348623157E308
    }
    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxLabel.toPointD")
        return PointD.empty()
    }
    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxLabel.toSizeD")
        return SizeD.empty()
    }
    override fun toString() = text
    override val flags get() = EF_FLAGS
    override fun setListener(callback: (() -> Unit)?) { onChange = callback }
    override fun setValue(newValue: Any) = when(newValue) {
        is VxLabel -> {
            // Taking the version from the source keeps the copy in step with it; the String branch
            // leaves version unchanged.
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
            // A rejected value clears the text and still notifies listeners before the error is
            // logged.
            text = ""
            onChange?.invoke()
            AppLogs.error("UnacceptableValueException@VxLabel.setValue:" +
                    newValue::class.simpleName + "-" + newValue.toString())
            false
        }
    }
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeString(key)
        binaryWriter.writeInteger(version)
        binaryWriter.writeString(text)
    }

    private val EF_FLAGS = ElementFlags(
        DialogCancelAction(this, 7),
        ResultDispatcher(this, 19)
    )

    private var onChange: (() -> Unit)? = null

    /**
     * Field order must match write: key, version, then text.
     */
    constructor(binaryReader: BinaryReader) : this(
        binaryReader.readString(),
        binaryReader.readInteger(),
        binaryReader.readString()
    )

}
