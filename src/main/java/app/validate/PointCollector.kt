/*
 * Collects matching elements until exactly count have been accepted, recording slot values in a
 * separate list that is read back through iterators. The mode chooses the filter: mode 0 matches
 * one styleBits value, mode 1 matches a styleBits or categoryBits value, and any other mode
 * matches one of four typeBits values.
 */
package app.validate

import app.element.GeometryElement
import app.element2.ElementValue
import java.util.LinkedList

class PointCollector(private val count: Int, private val mode: Int): Collector {

    override fun isComplete(): Boolean {
        return count == points.size
    }

    private val points = LinkedList<GeometryElement>()
    private val labels = LinkedList<ElementValue>()

    override fun collect(element: GeometryElement) {
        when (mode) {
            0 -> if (983300 == element.element.styleBits) {
                points.add(element)
                labels.add(element.element.findSlot("Double").value)
            }
            1 -> when {
                983305 == element.element.styleBits -> {
                    points.add(element)
                    labels.add(element.element.findSlot("Point").value)
                }
                65536 == element.element.categoryBits -> {
                    points.add(element)
                    labels.add(element.element.findSlot("PointCoordinate").value)
                }
            }
            else -> when (element.element.typeBits) {
                // These types add three labels per element, in the order LineSlopeK,
                // LineInterceptionA, LineInterceptionB, so in this mode labels holds three entries
                // per element, while modes 0 and 1 add one each.
                16318464,
                131328,
                131584,
                131840 -> {
                    points.add(element)
                    val schema = element.element
                    labels.add(schema.findSlot("LineSlopeK").value)
                    labels.add(schema.findSlot("LineInterceptionA").value)
                    labels.add(schema.findSlot("LineInterceptionB").value)
                }
            }
        }
    }

    /**
     * The iterator is mutable; removing through it lowers the points size that isComplete compares
     * with count.
     */
    fun pointIterator(): MutableIterator<GeometryElement> {
        return points.iterator()
    }

    fun labelIterator(): MutableIterator<ElementValue> {
        return labels.iterator()
    }

}
