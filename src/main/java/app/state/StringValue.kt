/*
 * Wraps a single string, with a key and an integer type, as an element value. An empty string
 * means unset, so isValid is just a non-empty check. setValue copies from another StringValue or
 * takes a plain String; any other input empties the string and returns false. The listener runs
 * after every setValue call. getValue and toString both return the raw string, while the numeric,
 * size and point conversions only log an error and return marker values.
 */
package app.state

import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher

class StringValue private constructor(override val key: String, var type: Int, var string: String) : ElementValue {

  /**
   * Value Initializing (Custom Built)
   *
   * @param key:        the key of the value.
   */
  constructor(key: String) : this(key, 0, "")

  /**
   * Value Loading
   *
   * @param binaryReader: the binary reader to read value.
   */
  constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader.readInteger(), binaryReader.readString())

  private var listener: (() -> Unit)? = null
  override val flags: ElementFlags = ElementFlags(DialogCancelAction(this, 12), ResultDispatcher(this, 24))

  override fun toFloat(): Float {
    AppLogs.error("IllegalMethodInvokingException@VxString.toFloat")
    return -Float.MAX_VALUE
  }

  override fun toDouble(): Double {
    AppLogs.error("IllegalMethodInvokingException@VxString.toDouble")
    return -Double.MAX_VALUE
  }

  override val typeCode: Int get() {
    return 16646416
  }

  override fun isValid(): Boolean {
    return string.isNotEmpty()
  }

  override fun reset() {
    string = ""
  }

  override fun setListener(listener: (() -> Unit)?) {
    this.listener = listener
  }

  override fun setValue(param: Any): Boolean {
    when (param) {
      is StringValue -> {
        type = param.type
        string = param.string
        listener?.invoke()
        return true
      }

      is String -> {
        // Only the text is replaced and the current type is kept. An empty String is accepted and
        // returns true, even though isValid then becomes false.
        string = param
        listener?.invoke()
        return true
      }

      else -> {
        string = ""
        listener?.invoke()
        AppLogs.error("UnacceptableValueException@VxString.setValue:${param::class.simpleName}-${param}")
        return false
      }
    }
  }

  override fun toSizeD(): SizeD {
    AppLogs.error("IllegalMethodInvokingException@VxString.toSizeD")
    return SizeD.empty()
  }

  override fun toPointD(): PointD {
    AppLogs.error("IllegalMethodInvokingException@VxString.toPointD")
    return PointD.empty()
  }

  override fun toInteger(): Int {
    AppLogs.error("IllegalMethodInvokingException@VxString.toInteger")
    return -Int.MAX_VALUE
  }

  override fun getValue(): Any {
    return string
  }

  override fun write(binaryWriter: BinaryWriter) {
    binaryWriter.writeString(key)
    binaryWriter.writeInteger(type)
    binaryWriter.writeString(string)
  }

  override fun toString(): String {
    return string
  }
}
