/*
 * Holds a key, an integer type and a string as an element value. setValue takes another TextValue
 * or a String, and empties the string for any other input. The listener runs after every setValue
 * call. Validity is decided by Strings.matchText on the stored string, not by a plain non-empty
 * check. Conversions to numbers, sizes and points log an error and return marker values.
 */
package app.state

import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import com.briravo.eflib.string.Strings
import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher

class TextValue(override val key: String, var type: Int, var string: String) : ElementValue {

  /**
   * Value Loading
   *
   * @param binaryReader: the binary reader to read value.
   */
  constructor(binaryReader: BinaryReader) : this(binaryReader.readString(), binaryReader.readInteger(), binaryReader.readString())

  private var listener: (() -> Unit)? = null
  override val flags: ElementFlags = ElementFlags(DialogCancelAction(this, 13), ResultDispatcher(this, 25))

  override fun toFloat(): Float {
    AppLogs.error("IllegalMethodInvokingException@VxText.toFloat")
    return -Float.MAX_VALUE
  }

  override fun toDouble(): Double {
    AppLogs.error("IllegalMethodInvokingException@VxText.toDouble")
    return -Double.MAX_VALUE
  }

  override val typeCode: Int get() {
    return 16646419
  }

  override fun isValid(): Boolean {
    // reset and a failed setValue both leave the string empty, and this check decides whether that
    // counts as valid.
    return Strings.matchText(string)
  }

  override fun reset() {
    string = ""
  }

  override fun setListener(listener: (() -> Unit)?) {
    this.listener = listener
  }

  override fun setValue(param: Any): Boolean {
    when (param) {
      is TextValue -> {
        type = param.type
        string = param.string
        listener?.invoke()
        return true
      }

      is String -> {
        // Any String is stored as it is and returns true, even one that Strings.matchText rejects;
        // call isValid to check it.
        string = param
        listener?.invoke()
        return true
      }

      else -> {
        string = ""
        listener?.invoke()
        AppLogs.error("UnacceptableValueException@VxText.setValue:${param::class.simpleName}-${param}")
        return false
      }
    }
  }

  override fun toSizeD(): SizeD {
    AppLogs.error("IllegalMethodInvokingException@VxText.toSizeD")
    return SizeD.empty()
  }

  override fun toPointD(): PointD {
    AppLogs.error("IllegalMethodInvokingException@VxText.toPointD")
    return PointD.empty()
  }

  override fun toInteger(): Int {
    AppLogs.error("IllegalMethodInvokingException@VxText.toInteger")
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
