/*
 * Wraps a Long whose bits are read as an unsigned 64-bit number for ordering and printing.
 */
package support.values

class UnsignedLong(val value:Long):Comparable<UnsignedLong>{
    override fun compareTo(other: UnsignedLong): Int {
        // Flipping the sign bit maps unsigned order onto signed order: -1, the largest unsigned
        // value, becomes Long.MAX_VALUE and so sorts above 1.
        val a = value xor Long.MIN_VALUE
        val b = other.value xor Long.MIN_VALUE
        return if (a < b) -1 else if (a == b) 0 else 1
    }

    override fun equals(other: Any?): Boolean =
        other is UnsignedLong && value == other.value

    override fun hashCode(): Int = value.hashCode()

    override fun toString(): String = value.toULong().toString()
}
