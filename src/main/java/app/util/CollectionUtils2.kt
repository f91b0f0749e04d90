package app.util

import app.util2.GeometryMath
import com.briravo.eflib.math.structure.PointD

/**
 * Sizes used to presize the lists built from slot collections: a collection's own size, 10 for
 * any other iterable.
 */
object CollectionUtils2 {
    /**
     * 10 is only a capacity guess: an iterable that is not a Collection is never walked to count
     * it.
     */
    fun sizeOrDefault(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10

    fun sizeOf(items: Iterable<*>): Int = sizeOrDefault(items)

    fun toList(items: Iterable<*>): Int = sizeOrDefault(items)

    fun distancePointToSegment(point: PointD, start: PointD, end: PointD): Double =
        GeometryMath.distanceToSegment(point, start, end)
}
