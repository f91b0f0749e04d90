package validate

import app.element.GeometryElement
import app.polygon.PolygonController
import app.polygon.PolygonElement
import app.validate.Collector

/**
 * Complete when exactly one polygon is selected: mode 0 takes any polygon (as the circumscribed
 * circle does), mode 1 only the triangles and regular shapes of PolygonController (as the
 * inscribed circle does).
 */
class ModeValidator(private val mode: Int) : Collector {

    private var polygons = 0

    override fun collect(element: GeometryElement) {
        when (mode) {
            // A PolygonController counts once, even if it is also a PolygonElement.
            0 -> if (element is PolygonController || element is PolygonElement) polygons++
            else -> if (element is PolygonController) polygons++
        }
    }

    /**
     * Exactly one polygon is required, so selecting a second one makes the collector incomplete
     * again.
     */
    override fun isComplete(): Boolean = 1 == polygons
}
