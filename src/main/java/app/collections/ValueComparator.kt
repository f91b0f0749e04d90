package app.collections

import app.element2.ValueSlot

/**
 * Orders slots by key with numbered keys in number order: PolygonVertex2 before PolygonVertex10.
 */
class ValueComparator : Comparator<ValueSlot> {
    override fun compare(a: ValueSlot, b: ValueSlot): Int {
        // Shorter keys come first, then text order: "PolygonVertex2" (14 chars) precedes
        // "PolygonVertex10" (15).
        val byLength = a.key.length.compareTo(b.key.length)
        return if (byLength != 0) byLength else a.key.compareTo(b.key)
    }
}
