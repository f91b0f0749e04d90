/*
 * Stores a polar pair, a distance and an inclination, with a key and an integer type, as an
 * element value. setValue copies from another PolarValue, a PointPolar or a two-element
 * DoubleArray. Any other input resets both numbers to the -Double.MAX_VALUE marker that isValid
 * rejects. The listener runs after every setValue call, whether it succeeds or fails. Scalar, size
 * and point conversions are unsupported: they only log an error and return a marker value.
 */
package app.state

import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.PointPolar
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.settings.AppearanceBundle
import java.util.Locale

class PolarValue private constructor(override val key: String, var type: Int, var distance: Double, var inclination: Double) : ElementValue {

  /**
   * Value Initializing (Custom Built)
   *
   * @param key:        the key of the value.
   * @param distance:     the distance of the value.
   * @param inclination: the inclination of the value.
   */
  constructor(key: String, distance: Double, inclination: Double) : this(key, 1, distance, inclination)

  /**
   * Value Loading
   *
   * @param binaryReader: the binary reader to read value.
   */
  constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader.readInteger(), binaryReader.readDouble(), binaryReader.readDouble())

  private var listener: (() -> Unit)? = null
  override val flags: ElementFlags = ElementFlags(DialogCancelAction(this, 10), ResultDispatcher(this, 22))

  override fun toFloat(): Float {
    AppLogs.error("IllegalMethodInvokingException@VxPolar.toFloat")
    // Logs and returns a marker instead of throwing; toSizeD, toPointD and toInteger follow the
    // same pattern.
    return -Float.MAX_VALUE
  }

  override fun toDouble(): Double {
    AppLogs.error("IllegalMethodInvokingException@VxPolar.toDouble")
    return -Double.MAX_VALUE
  }

  override val typeCode: Int get() {
    return 16646407
  }

  override fun isValid(): Boolean {
    // -Double.MAX_VALUE marks an unset coordinate
    return distance != -Double.MAX_VALUE && inclination != -Double.MAX_VALUE
  }

  override fun reset() {
    // Marks both coordinates unset without notifying the listener; only setValue notifies.
    distance = -Double.MAX_VALUE
    inclination = -Double.MAX_VALUE
  }

  override fun setListener(listener: (() -> Unit)?) {
    this.listener = listener
  }

  override fun setValue(param: Any): Boolean {
    when (param) {
      is PolarValue -> {
        type = param.type
        distance = param.distance
        inclination = param.inclination
        listener?.invoke()
        return true
      }

      is PointPolar -> {
        // PointPolar carries no type, so the current type is kept.
        distance = param.distance
        inclination = param.inclination
        listener?.invoke()
        return true
      }

      is DoubleArray -> {
        // Index 0 is the distance and index 1 the inclination. Any other length, including empty,
        // resets the value and still notifies the listener before returning false.
        if (param.size == 2) {
          distance = param[0]
          inclination = param[1]
          listener?.invoke()
          return true
        } else {
          reset()
          listener?.invoke()
          AppLogs.error("ArraySizeMismatch@VxPolar.setValue:${param::class.simpleName}-${param.size}")
          return false
        }
      }

      else -> {
        reset()
        listener?.invoke()
        AppLogs.error("UnacceptableValueException@VxPolar.setValue:${param::class.simpleName}-${param}")
        return false
      }
    }
  }

  override fun toSizeD(): SizeD {
    AppLogs.error("IllegalMethodInvokingException@VxPolar.toSizeD")
    return SizeD.empty()
  }

  override fun toPointD(): PointD {
    AppLogs.error("IllegalMethodInvokingException@VxPolar.toPointD")
    return PointD.empty()
  }

  override fun toInteger(): Int {
    AppLogs.error("IllegalMethodInvokingException@VxPolar.toInteger")
    return -Int.MAX_VALUE
  }

  override fun getValue(): Any {
    return PointPolar(distance, inclination)
  }

  override fun write(binaryWriter: BinaryWriter) {
    binaryWriter.writeString(key)
    binaryWriter.writeInteger(type)
    binaryWriter.writeDouble(distance)
    binaryWriter.writeDouble(inclination)
  }

  override fun toString(): String {
    if (isValid()) {
      // Decimal counts come from the profile's AppearanceBundle, or from a default-built bundle
      // when there is no profile or no bundle.
      val profile = App.instance.profile;
      var bundle: AppearanceBundle? = null;
      if (profile != null) {
        bundle = profile.getBundle(AppearanceBundle::class) as AppearanceBundle?;
      }
      if (bundle == null) {
        bundle = AppearanceBundle(null)
      }
      val digits1 = bundle.lengthAccuracy
      val digits2 = bundle.angleAccuracy
      val digits0 = bundle.angleAccuracy
      // Distance uses the length accuracy; the angle accuracy serves both the degree figure and
      // the raw inclination.
      val format = "%." + digits1 + "f (%." + digits2 + "f\u00b0 / %." + digits0 + "f)"
      // Multiplying by 180/π turns the inclination from radians into degrees, and Locale.ENGLISH
      // keeps a dot as the decimal separator. Example: with length accuracy 2, angle accuracy 1,
      // distance 3.0 and inclination 0.5, the result is "3.00 (28.6° / 0.5)".
      return String.format(Locale.ENGLISH, format, distance, inclination * 57.29577951308232, inclination)
    }
    return "Invalid"
  }
}
