/*
 * Holds one 2D point under a key with a version number, stored as two doubles. The value
 * -1.7976931348623157E308 in either coordinate marks the point as unset. setValue accepts another
 * VxPoint, a PointD, or a two-element DoubleArray, and fires the listener from setListener on
 * every branch. Any other input resets the point. toString formats both coordinates with a decimal
 * count taken from the current profile's AppearanceBundle. write and the BinaryReader constructor
 * share the field order key, version, x, y.
 */
package app.state

import ads.control.DialogCancelAction
import app.settings.AppearanceBundle
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.util.Locale

class VxPoint(
    override val key: String,
    var version: Int,
    private var pointX: Double,
    private var pointY: Double
) : ElementValue {
    override val typeCode get() = 16646406
    override fun getValue(): Any = PointD(pointX, pointY)
    /**
     * Both coordinates must differ from the marker, so one unset coordinate makes the whole point
     * invalid.
     */
    override fun isValid() = pointX != -1.7976931348623157E308
            && pointY != -1.7976931348623157E308
    override fun reset() {
        pointX = -1.7976931348623157E308
        pointY = -1.7976931348623157E308
    }
    override fun toInteger(): Int {
        AppLogs.error("IllegalMethodInvokingException@VxPoint.toInteger")
        return -2147483647
    }
    override fun toFloat(): Float {
        AppLogs.error("IllegalMethodInvokingException@VxPoint.toFloat")
        return -3.4028235E38f
    }
    override fun toDouble(): Double {
        AppLogs.error("IllegalMethodInvokingException@VxPoint.toDouble")
        return -1.7976931348623157E308
    }
    /**
     * Unlike the other conversions, this one applies. It returns a new PointD even when the point
     * is unset, in which case the PointD carries the marker values.
     */
    override fun toPointD() = PointD(pointX, pointY)
    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxPoint.toSizeD")
        return SizeD.empty()
    }
    override fun toString(): String {
        if (isValid()) {
            // Falls back to a fresh AppearanceBundle(null) when there is no profile or the profile
            // has no such bundle, so formatting still has an accuracy to use.
            val appearanceBundle = App.instance.profile
                ?.getBundle(AppearanceBundle::class) as AppearanceBundle? ?: AppearanceBundle(null)
            val dp = appearanceBundle.lengthAccuracy
            // The accuracy becomes the precision in the format string; for example, dp = 2 with
            // (1.5, 2.0) gives "1.50, 2.00". Locale.ENGLISH keeps the decimal separator a dot.
            return "%.${dp}f, %.${dp}f".format(Locale.ENGLISH, pointX, pointY)
        }
        return "Invalid"
    }
    override val flags get() = EF_FLAGS
    override fun setListener(callback: (() -> Unit)?) { onChange = callback }
    override fun setValue(newValue: Any) = when(newValue) {
        is VxPoint -> {
            version = newValue.version
            pointX = newValue.pointX
            pointY = newValue.pointY
            onChange?.invoke()
            true
        }
        is PointD -> {
            pointX = newValue.x
            pointY = newValue.y
            onChange?.invoke()
            true
        }
        is DoubleArray -> {
            // Only exactly two elements are taken as x and y. Any other length, such as three
            // values, resets the point and logs the size.
            if (newValue.size == 2) {
                pointX = newValue[0]
                pointY = newValue[1]
                onChange?.invoke()
                true
            } else {
                reset()
                onChange?.invoke()
                AppLogs.error("ArraySizeMismatch@VxPoint.setValue:" +
                        newValue::class.simpleName + "-" + newValue.size)
                false
            }
        }
        else -> {
            // Unsupported types also reset the point before notifying, so it ends invalid.
            reset()
            onChange?.invoke()
            AppLogs.error("UnacceptableValueException@VxPoint.setValue:" +
                    newValue::class.simpleName + "-" + newValue.toString())
            false
        }
    }
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeString(key)
        binaryWriter.writeInteger(version)
        binaryWriter.writeDouble(pointX)
        binaryWriter.writeDouble(pointY)
    }

    private val EF_FLAGS = ElementFlags(
        DialogCancelAction(this, 9),
        ResultDispatcher(this, 21)
    )

    private var onChange: (() -> Unit)? = null

    /**
     * Reads key, version, x and y in the order write emits them.
     */
    constructor(binaryReader: BinaryReader) : this(
        binaryReader.readString(),
        binaryReader.readInteger(),
        binaryReader.readDouble(),
        binaryReader.readDouble()
    )

}
