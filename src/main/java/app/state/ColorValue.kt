/*
 * Holds one packed ARGB color int as a keyed, indexed element value. It can be set from another
 * ColorValue, an Int or a color string, and it is persisted through BinaryReader and BinaryWriter
 * in the same field order. Int.MIN_VALUE + 1 is the invalid marker used by reset, isValid,
 * toString and every failed setValue. Only toInteger yields the color; the other numeric and
 * geometric conversions log an error and return a fixed fallback.
 */
package app.state

import android.graphics.Color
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

class ColorValue : ElementValue {
    override val key: String
    var index: Int
    private var color: Int
    private val binding: ElementFlags = ElementFlags(DialogCancelAction(this, 2), ResultDispatcher(this, 14))
    private var listener: (() -> Unit)? = null

    constructor(key: String, index: Int, color: Int) {
        this.key = key
        this.index = index
        this.color = color
    }

    constructor(reader: BinaryReader) {
        key = reader.readString()
        index = reader.readInteger()
        color = reader.readInteger()
    }

    override fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun getValue(): Any {
        return color
    }


    override val flags: ElementFlags get() {
        return binding
    }

    override val typeCode: Int get() {
        return 16646402
    }

    override fun isValid(): Boolean {
        // An Int set equal to Int.MIN_VALUE + 1 therefore cannot be told apart from an invalid
        // color.
        return Int.MIN_VALUE + 1 != color
    }

    override fun reset() {
        color = Int.MIN_VALUE + 1
    }

    override fun setValue(value: Any): Boolean {
        when (value) {
            is ColorValue -> {
                index = value.index
                color = value.color
                listener?.invoke()
            }
            is Int -> {
                color = value
                listener?.invoke()
            }
            is String -> {
                // Color.parseColor accepts forms such as "#RRGGBB", "#AARRGGBB" and a set of color
                // names, and it throws IllegalArgumentException otherwise. The catch turns that
                // exception into the invalid marker and a false result, after notifying the
                // listener.
                try {
                    color = Color.parseColor(value)
                    listener?.invoke()
                } catch (e: IllegalArgumentException) {
                    color = Int.MIN_VALUE + 1
                    listener?.invoke()
                    AppLogs.error("UnparsableColorString@VxColor.setValue:$value")
                    return false
                }
            }
            else -> {
                color = Int.MIN_VALUE + 1
                listener?.invoke()
                AppLogs.error("UnacceptableValueException@VxColor.setValue:" + value::class.simpleName.toString() + "-" + value.toString())
                return false
            }
        }
        return true
    }

    override fun toFloat(): Float {
        AppLogs.error("IllegalMethodInvokingException@VxColor.toFloat")
        return -Float.MAX_VALUE
    }

    override fun toDouble(): Double {
        AppLogs.error("IllegalMethodInvokingException@VxColor.toDouble")
        // -Double.MAX_VALUE here matches the invalid marker that AngleValue and DoubleValue store.
        return -Double.MAX_VALUE
    }

    override fun toInteger(): Int {
        return color
    }

    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxColor.toSizeD")
        return SizeD.empty()
    }

    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxColor.toPointD")
        return PointD.empty()
    }

    override fun write(writer: BinaryWriter) {
        writer.writeString(key)
        writer.writeInteger(index)
        writer.writeInteger(color)
    }

    override fun toString(): String {
        // %H prints Integer.toHexString of the color in upper case, so opaque red 0xFFFF0000 shows
        // as #FFFF0000. Leading zeros are dropped, so 0x0000FF00 shows as #FF00.
        return if (isValid()) String.format(Locale.ENGLISH, "#%H", color)
        else "Invalid"
    }
}
