package validate

import app.element.GeometryElement
import app.validate.Collector

/** Complete once at least count elements are selected (1 to translate, 2 to rotate). */
class CountValidator(private val count: Int) : Collector {

    private var size = 0

    override fun collect(element: GeometryElement) {
        // Counts every element, duplicates included, without checking its type.
        size++
    }

    override fun isComplete(): Boolean = size >= count
}
