/*
 * Checks a triangle definition on every setKey call: it marks the element dirty only when its
 * three vertex points are all valid and pairwise distinct, then passes the key on to
 * ElementSchema.setKey.
 */
package app.geometry.polygon

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class TriangleDefinition(value: GeometryView, scopeId: Int, layoutRes: Int) : ElementSchema(value, scopeId, layoutRes) {
    override fun setKey(key: String) {
        val points = listOf(
            findSlot("PolygonVertex1").value.point,
            findSlot("PolygonVertex2").value.point,
            findSlot("PolygonVertex3").value.point
        )
        // Starts true because the list always has three entries; only the loops below can clear
        // it.
        var isDirty = points.size >= 3

        // An invalid vertex makes the shape unusable
        for (point in points) {
            if (!point.isValid()) {
                isDirty = false
                break
            }
        }

        if (isDirty) {
            // Coincident vertices make the shape degenerate
            val n = points.size
            // Tests pairs (0,1), (0,2) and (1,2) and stops at the first equal pair.
            outer@ for (i in 0 until n - 1) {
                for (j in i + 1 until n) {
                    if (points[i] == points[j]) {
                        isDirty = false
                        break@outer
                    }
                }
            }
        }

        // Assigned before the base setKey runs, so that call works with the new flag.
        dirty = isDirty
        super.setKey(key)
    }
}
