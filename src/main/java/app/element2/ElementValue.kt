package app.element2

import app.element.ElementFlags
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import com.briravo.eflib.storage.binary.BinaryWriter

/**
 * A typed value that element slots bind to. The value manager stores each one under its key and
 * writes it after its type code; setValue notifies the listener the manager sets.
 */
interface ElementValue {
    val key: String
    val typeCode: Int
    val flags: ElementFlags

    fun getValue(): Any

    /**
     * A null listener is accepted.
     */
    fun setListener(listener: (() -> Unit)?)

    fun isValid(): Boolean

    fun reset()

    /**
     * The Boolean result is returned to the caller; notifying the listener is the value's own
     * duty.
     */
    fun setValue(value: Any): Boolean

    fun toInteger(): Int

    fun toFloat(): Float

    fun toDouble(): Double

    fun toPointD(): PointD

    fun toSizeD(): SizeD

    /**
     * Writes only the value; the value manager writes the type code before it.
     */
    fun write(binaryWriter: BinaryWriter)

    // The names the element classes read values under.
    val point: PointD get() = toPointD()

    /**
     * All aliases below delegate to the to... conversions, so an implementation overrides only
     * those and every name follows.
     */
    fun point(): PointD = toPointD()

    fun pointValue(): PointD = toPointD()

    fun asPoint(): PointD = toPointD()

    fun toPoint(): PointD = toPointD()

    fun doubleValue(): Double = toDouble()

    fun asDouble(): Double = toDouble()

    fun getDoubleValue(): Double = toDouble()

    fun floatValue(): Float = toFloat()

    fun intValue(): Int = toInteger()

    fun asSize(): SizeD = toSizeD()

    fun sizeValue(): SizeD = toSizeD()
}
