/*
 * Holds one angle in radians as a keyed, indexed element value that can be set from several
 * numeric types, serialized and shown as text. Setting it from a bare number folds the angle into
 * the range (-π, π]. -Double.MAX_VALUE marks the value as invalid, and reset, isValid, toString
 * and a failed setValue all rely on that marker. The reader constructor and write use the same
 * field order, so anything write produces can be read back.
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

class AngleValue : ElementValue {
    override val key: String
    var index: Int
    private var value: Double
    /**
     * Created once per instance and returned by flags on every access, so all callers share one
     * ElementFlags object.
     */
    private val binding = ElementFlags(DialogCancelAction(this, 1), ResultDispatcher(this, 13))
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
        return 16646401
    }

    override fun isValid(): Boolean {
        return -Double.MAX_VALUE != value
    }

    override fun reset() {
        value = -Double.MAX_VALUE
    }

    /**
     * Every branch, including the rejected one, invokes the listener after storing, so observers
     * also hear when the value becomes invalid. Copying from another AngleValue also takes its
     * index and skips normalizing.
     */
    override fun setValue(value: Any): Boolean {
        when (value) {
            is AngleValue -> {
                index = value.index
                this.value = value.value
                listener?.invoke()
            }
            is Double -> {
                this.value = normalizeAngle(value)
                listener?.invoke()
            }
            is Float -> {
                this.value = normalizeAngle(value.toDouble())
                listener?.invoke()
            }
            is Int -> {
                this.value = normalizeAngle(value.toDouble())
                listener?.invoke()
            }
            else -> {
                this.value = -Double.MAX_VALUE
                listener?.invoke()
                AppLogs.error("UnacceptableValueException@VxAngle.setValue:" + value::class.simpleName.toString() + "-" + value.toString())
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
        // Adds 0.5 and truncates toward zero, which rounds non-negative angles half up; for
        // example, 2.6 gives 3.
        return (0.5f + value).toInt()
    }

    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxAngle.toSizeD")
        return SizeD.empty()
    }

    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxAngle.toPointD")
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
            // 57.29577951308232 is 180/π, so the text shows degrees and then radians, each with
            // angleAccuracy decimals. With accuracy 2 and π/2, it reads 90.00°(1.57). Without a
            // profile or bundle, a default AppearanceBundle(null) supplies the accuracy.
            String.format(Locale.ENGLISH, "%." + bundle.angleAccuracy + "f\u00B0(%." + bundle.angleAccuracy + "f)", value * 57.29577951308232, value)
        }
        else "Invalid"
    }

    private fun normalizeAngle(angle: Double): Double {
        // Kotlin % keeps the sign of the dividend, so this leaves a value in (-2π, 2π), and the
        // branches below fold it into (-π, π]. For example, 4 becomes 4 - 2π ≈ -2.283, -4 becomes
        // ≈ 2.283, and exactly -π becomes π.
        var normalizedAngle = angle % (2 * 3.14159265358979323846)
        if (normalizedAngle == -3.14159265358979323846) {
            normalizedAngle = 3.14159265358979323846
        } else if (normalizedAngle < -3.14159265358979323846) {
            normalizedAngle += 2 * 3.14159265358979323846
        } else if (3.14159265358979323846 < normalizedAngle) {
            normalizedAngle -= 2 * 3.14159265358979323846
        }
        return normalizedAngle
    }
}
