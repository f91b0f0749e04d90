/*
 * Holds an ordered sequence of PointF positions under a key with a version number, and is valid
 * only once it has at least two points. setValue replaces the whole list, either from another
 * VxMark or from any List, and fires the listener from setListener after each change. write stores
 * the key, the version, the point count, and then each point's x and y as floats. The BinaryReader
 * constructor reads these back in the same order, using the count to know how many pairs follow.
 * Scalar and geometric conversions do not apply and only log an error.
 */
package app.state

import android.graphics.PointF
import ads.control.DialogCancelAction
import app.dispatch.ResultDispatcher
import app.element.ElementFlags
import app.element2.ElementValue
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryReader
import com.briravo.eflib.storage.binary.BinaryWriter
import java.util.LinkedList

class VxMark(
    override val key: String,
    var version: Int
) : ElementValue {
    override val typeCode get() = 16646641
    /**
     * Returns the internal list itself, so edits made through it change this mark without reaching
     * the listener.
     */
    override fun getValue(): Any = points
    /**
     * Zero or one point is invalid; two or more points are valid.
     */
    override fun isValid() = 1 < points.size
    override fun reset() { points.clear() }
    override fun toInteger(): Int {
        AppLogs.error("IllegalMethodInvokingException@VxMark.toInteger")
        return -2147483647
    }
    override fun toFloat(): Float {
        AppLogs.error("IllegalMethodInvokingException@VxMark.toFloat")
        return -3.4028235E38f
    }
    override fun toDouble(): Double {
        AppLogs.error("IllegalMethodInvokingException@VxMark.toDouble")
        return -1.7976931348623157E308
    }
    override fun toPointD(): PointD {
        AppLogs.error("IllegalMethodInvokingException@VxMark.toPointD")
        return PointD.empty()
    }
    override fun toSizeD(): SizeD {
        AppLogs.error("IllegalMethodInvokingException@VxMark.toSizeD")
        return SizeD.empty()
    }
    /**
     * Points have no text form here, so the string is always empty.
     */
    override fun toString() = ""
    override val flags get() = EF_FLAGS
    override fun setListener(callback: (() -> Unit)?) { onChange = callback }
    override fun setValue(newValue: Any) = when(newValue) {
        is VxMark -> {
            version = newValue.version
            points.clear()
            points.addAll(newValue.points)
            onChange?.invoke()
            true
        }
        is List<*> -> {
            // Clearing first makes this a replace rather than an append. Elements that are not
            // PointF are dropped silently and true is still returned; for example, three PointF
            // plus one String leave three points.
            points.clear()
            points.addAll(newValue.filterIsInstance<PointF>())
            onChange?.invoke()
            true
        }
        else -> {
            // A rejected value empties the list, leaving the mark invalid, and listeners are still
            // told.
            reset()
            onChange?.invoke()
            AppLogs.error("UnacceptableValueException@VxMark.setValue:" +
                    newValue::class.simpleName + "-" + newValue.toString())
            false
        }
    }
    override fun write(binaryWriter: BinaryWriter) {
        binaryWriter.writeString(key)
        binaryWriter.writeInteger(version)
        // The count is written first so the reader knows how many float pairs to consume.
        binaryWriter.writeInteger(points.size)
        for (point in points) {
            binaryWriter.writeFloat(point.x)
            binaryWriter.writeFloat(point.y)
        }
    }

    /**
     * Although it is declared after the methods, this is initialised during primary construction,
     * before the secondary constructor body fills it.
     */
    private val points = LinkedList<PointF>()

    private val EF_FLAGS = ElementFlags(
        DialogCancelAction(this, 8),
        ResultDispatcher(this, 20)
    )

    private var onChange: (() -> Unit)? = null

    constructor(binaryReader: BinaryReader) : this(
        binaryReader.readString(),
        binaryReader.readInteger()
    ) {
        // The count read here decides how many x,y float pairs follow. For example, 3 consumes six
        // floats.
        val listSize = binaryReader.readInteger()
        points.clear()
        for (i in 0 until listSize) {
            points.add(PointF(
                binaryReader.readFloat(),
                binaryReader.readFloat()
            ))
        }
    }

}
