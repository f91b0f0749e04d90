/*
 * Holds one plain double as a keyed, indexed element value that accepts a Double, Float, Int or
 * another DoubleValue and stores it without folding it into any range. The reader constructor and
 * write serialize key, index and value in matching order. -Double.MAX_VALUE is the invalid marker
 * written by reset and by any rejected setValue, and isValid and toString test for it.
 */
package app.state

import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import app.element2.ElementValue
import app.settings.AppearanceBundle
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.util.Locale

class DoubleValue : ElementValue {
    override val key: String
    var index: Int
    private var value: Double
    private val binding = ElementFlags(DialogCancelAction(this, 4), ResultDispatcher(this, 16))
    private var listener: (() -> Unit)? = null

    constructor(key: String, index: Int, value: Double) {
        this.key = key
        this.index = index
        this.value = value
    }

    constructor(reader: BinaryReader) {
        key = reader.readString()
        index = reader.readInteger()
        value = reader.readDouble()
    }

    override fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun getValue(): Any {
        return value
    }


    override val flags: ElementFlags get() {
        return binding
    }

    override val typeCode: Int get() {
        return 16646404
    }

    override fun isValid(): Boolean {
        return -Double.MAX_VALUE != value
    }

    override fun reset() {
        value = -Double.MAX_VALUE
    }

    /**
     * Each branch notifies the listener after the store, even on rejection. Only a DoubleValue
     * source also overwrites index.
     */
    override fun setValue(value: Any): Boolean {
        when (value) {
            is DoubleValue -> {
                index = value.index
                this.value = value.value
                listener?.invoke()
            }
            is Double -> {
                this.value = value
                listener?.invoke()
            }
            is Float -> {
                // Widening a Float keeps its binary value, so 0.1f is stored as about
                // 0.10000000149 rather than 0.1.
                this.value = value.toDouble()
                listener?.invoke()
            }
            is Int -> {
                this.value = value.toDouble()
                listener?.invoke()
            }
            else -> {
                this.value = -Double.MAX_VALUE
                listener?.invoke()
                AppLogs.error("UnacceptableValueException@VxDouble.setValue:" + value::class.simpleName.toString() + "-" + value.toString())
                return false
            }
        }
        return true
    }

    override fun toFloat(): Float {
        return value.toFloat()
    }

    override fun toDouble(): Double {
        return value
    }

    override fun toInteger(): Int {
        // Adds 0.5 and truncates toward zero, so for non-negative values 2.5 gives 3 and 2.49
        // gives 2. The invalid marker converts to Int.MIN_VALUE.
        return (0.5f + value).toInt()
    }

    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxDouble.toSizeD")
        return SizeD.empty()
    }

    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxDouble.toPointD")
        return PointD.empty()
    }

    override fun write(writer: BinaryWriter) {
        writer.writeString(key)
        writer.writeInteger(index)
        writer.writeDouble(value)
    }

    override fun toString(): String {
        return if (isValid()) {
            val bundle = App.instance.profile?.getBundle(AppearanceBundle::class) as AppearanceBundle? ?: AppearanceBundle(null)
            // Uses lengthAccuracy for the number of decimals, so with 3 decimals the value 2.5
            // reads 2.500. Without a profile or bundle, a default AppearanceBundle(null) supplies
            // the accuracy.
            String.format(Locale.ENGLISH, "%." + bundle.lengthAccuracy + "f", value)
        }
        else "Invalid"
    }
}
