/*
 * Holds a width and a height, with a key and an integer type, as an element value. setValue
 * accepts another SizeValue, a SizeD or a two-element DoubleArray. Anything else stores the
 * -Double.MAX_VALUE marker in both dimensions, which makes isValid false. The listener runs after
 * every setValue call, success or not. Among the conversions, only toSizeD is supported; the rest
 * log an error and return a marker.
 */
package app.state

import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.settings.AppearanceBundle
import java.util.Locale

class SizeValue(override val key: String, var type: Int, var width: Double, var height: Double) : ElementValue {

  /**
   * Value Loading
   *
   * @param binaryReader: the binary reader to read value.
   */
  constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader.readInteger(), binaryReader.readDouble(), binaryReader.readDouble())

  private var listener: (() -> Unit)? = null
  override val flags: ElementFlags = ElementFlags(DialogCancelAction(this, 11), ResultDispatcher(this, 23))

  override fun toFloat(): Float {
    AppLogs.error("IllegalMethodInvokingException@VxSize.toFloat")
    return -Float.MAX_VALUE
  }

  override fun toDouble(): Double {
    AppLogs.error("IllegalMethodInvokingException@VxSize.toDouble")
    // Logs and returns a marker instead of throwing, like the other unsupported conversions.
    return -Double.MAX_VALUE
  }

  override val typeCode: Int get() {
    return 16646408
  }

  override fun isValid(): Boolean {
    // -Double.MAX_VALUE marks an unset dimension
    return width != -Double.MAX_VALUE && height != -Double.MAX_VALUE
  }

  override fun reset() {
    width = -Double.MAX_VALUE
    height = -Double.MAX_VALUE
  }

  override fun setListener(listener: (() -> Unit)?) {
    this.listener = listener
  }

  override fun setValue(param: Any): Boolean {
    when (param) {
      is SizeValue -> {
        type = param.type
        width = param.width
        height = param.height
        listener?.invoke()
        return true
      }

      is SizeD -> {
        // SizeD has no type, so the current type is kept.
        width = param.width
        height = param.height
        listener?.invoke()
        return true
      }

      is DoubleArray -> {
        // Index 0 is the width and index 1 the height. A wrong length resets the value, notifies
        // the listener, logs and returns false.
        if (param.size == 2) {
          width = param[0]
          height = param[1]
          listener?.invoke()
          return true
        } else {
          reset()
          listener?.invoke()
          AppLogs.error("ArraySizeMismatch@VxSize.setValue:${param::class.simpleName}-${param.size}")
          return false
        }
      }

      else -> {
        reset()
        listener?.invoke()
        AppLogs.error("UnacceptableValueException@VxSize.setValue:${param::class.simpleName}-${param}")
        return false
      }
    }
  }

  override fun toSizeD(): SizeD {
    // Builds a new SizeD from the fields; getValue returns the same kind of object.
    return SizeD(width, height)
  }

  override fun toPointD(): PointD {
    AppLogs.error("IllegalMethodInvokingException@VxSize.toPointD")
    return PointD.empty()
  }

  override fun toInteger(): Int {
    AppLogs.error("IllegalMethodInvokingException@VxSize.toInteger")
    return -Int.MAX_VALUE
  }

  override fun getValue(): Any {
    return SizeD(width, height)
  }

  override fun write(binaryWriter: BinaryWriter) {
    binaryWriter.writeString(key)
    binaryWriter.writeInteger(type)
    binaryWriter.writeDouble(width)
    binaryWriter.writeDouble(height)
  }

  override fun toString(): String {
    if (isValid()) {
      val profile = (App.instance.profile)
      var bundle: AppearanceBundle? = null
      if (profile != null) {
        bundle = profile.getBundle(AppearanceBundle::class) as AppearanceBundle?
      }
      if (bundle == null) {
        bundle = AppearanceBundle(null)
      }
      // Both dimensions use the bundle's length accuracy, falling back to a default bundle when
      // the profile or its bundle is missing.
      val digits = bundle.lengthAccuracy
      val format = "%." + digits + "f, %." + digits + "f"
      // Example: with accuracy 2, width 3.5 and height 4.0, the result is "3.50, 4.00";
      // Locale.ENGLISH keeps the dot separator.
      return String.format(Locale.ENGLISH, format, width, height)
    }
    return "Invalid"
  }
}
