/*
 * Gathers geometry elements that pass a mode-specific filter, storing each accepted element and
 * one of its slot values in parallel lists. Modes 0 and 1 each accept one styleBits value and are
 * complete with exactly one match, so a second match makes isComplete false. Any other mode is
 * complete with 3 to 50 elements.
 */
package app.validate

import app.element.GeometryElement
import app.element2.ElementValue
import java.util.ArrayList
import java.util.LinkedList

class ElementCollector(private val mode: Int): Collector {

    override fun isComplete(): Boolean {
        return when (mode) {
            0 -> 1 == elements.size
            1 -> 1 == elements.size
            else -> elements.size in 3..50
        }
    }

    /**
     * Mode 2 uses ArrayList and every other mode LinkedList; collect adds one label for each
     * element, so the two lists keep the same size.
     */
    val elements: MutableList<GeometryElement> = when (mode) {
        1 -> LinkedList()
        2 -> ArrayList()
        else -> LinkedList()
    }
    val labels: MutableList<ElementValue> = when (mode) {
        1 -> LinkedList()
        2 -> ArrayList()
        else -> LinkedList()
    }

    override fun collect(element: GeometryElement) {
        when (mode) {
            0 -> if (983297 == element.element.styleBits) {
                elements.add(element)
                labels.add(element.element.findSlot("Angle").value)
            }
            1 -> if (983299 == element.element.styleBits) {
                elements.add(element)
                labels.add(element.element.findSlot("Counting").value)
            }
            else -> when {
                // The styleBits test runs first, so an element matching both tests contributes its
                // Point slot rather than PointCoordinate.
                983305 == element.element.styleBits -> {
                    elements.add(element)
                    labels.add(element.element.findSlot("Point").value)
                }
                65536 == element.element.categoryBits -> {
                    elements.add(element)
                    labels.add(element.element.findSlot("PointCoordinate").value)
                }
            }
        }
    }

}
