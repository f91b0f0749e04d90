/*
 * Holds an integer count together with its allowed range as a keyed, indexed element value, and
 * hands it to callers as a CountingD. Validity is computed on demand from rangeMin ≤ counting ≤
 * rangeMax, so an out-of-range count is accepted and simply makes the value invalid. The reader
 * constructor and write agree on the order key, index, rangeMin, rangeMax, counting.
 */
package app.state

import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.CountingD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.util.Locale

class CountingValue : ElementValue {
    override val key: String
    var index: Int
    private var rangeMin: Int
    private var rangeMax: Int
    private var counting: Int
    private val binding: ElementFlags = ElementFlags(DialogCancelAction(this, 3), ResultDispatcher(this, 15))
    private var listener: (() -> Unit)? = null

    /**
     * Takes key as its last parameter, unlike its siblings, while the stored order still puts key
     * first.
     */
    constructor(index: Int, rangeMin: Int, rangeMax: Int, counting: Int, key: String) {
        this.key = key
        this.index = index
        this.rangeMin = rangeMin
        this.rangeMax = rangeMax
        this.counting = counting
    }

    constructor(reader: BinaryReader) {
        key = reader.readString()
        index = reader.readInteger()
        rangeMin = reader.readInteger()
        rangeMax = reader.readInteger()
        counting = reader.readInteger()
    }

    override fun setListener(listener: (() -> Unit)?) {
        this.listener = listener
    }

    override fun getValue(): Any {
        // Builds a new CountingD from the three fields on every call.
        return CountingD(rangeMin, rangeMax, counting)
    }


    override val flags: ElementFlags get() {
        return binding
    }

    override val typeCode: Int get() {
        return 16646403
    }

    override fun isValid(): Boolean {
        // With range 1..10, a count of 5 is valid and prints 5(1~10), while a count of 11 is
        // invalid and prints Invalid.
        return rangeMin <= counting && counting <= rangeMax
    }

    override fun reset() {
        // Only the count changes and the range is kept. The marker Int.MIN_VALUE + 1 lies below
        // every rangeMin except Int.MIN_VALUE and Int.MIN_VALUE + 1, so with any other range the
        // value becomes invalid.
        counting = Int.MIN_VALUE + 1
    }

    override fun setValue(value: Any): Boolean {
        when (value) {
            is CountingValue -> {
                index = value.index
                rangeMin = value.rangeMin
                rangeMax = value.rangeMax
                counting = value.counting
                listener?.invoke()
            }
            is CountingD -> {
                rangeMin = value.rangeMin
                rangeMax = value.rangeMax
                counting = value.counting
                listener?.invoke()
            }
            is Int -> {
                // Replaces only the count and keeps the current range without checking against it.
                // A CountingD or CountingValue source replaces the range as well.
                counting = value
                listener?.invoke()
            }
            else -> {
                counting = Int.MIN_VALUE + 1
                listener?.invoke()
                AppLogs.error("UnacceptableValueException@VxCounting.setValue:" + value::class.simpleName.toString() + "-" + value.toString())
                return false
            }
        }
        return true
    }

    override fun toFloat(): Float {
        return counting.toFloat()
    }

    override fun toDouble(): Double {
        return counting.toDouble()
    }

    override fun toInteger(): Int {
        // Returns the raw count even when isValid is false.
        return counting
    }

    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxCounting.toSizeD")
        return SizeD.empty()
    }

    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxCounting.toPointD")
        return PointD.empty()
    }

    override fun write(writer: BinaryWriter) {
        writer.writeString(key)
        writer.writeInteger(index)
        writer.writeInteger(rangeMin)
        writer.writeInteger(rangeMax)
        writer.writeInteger(counting)
    }

    override fun toString(): String {
        return if (isValid()) String.format(Locale.ENGLISH, "%d(%d~%d)", counting, rangeMin, rangeMax)
        else "Invalid"
    }
}
