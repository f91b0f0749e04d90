/*
 * Defines a schema base whose setKey accepts Point1, Point2 and Point3 only when all three are
 * non-null, valid, pairwise distinct and not collinear. It stores that result in dirty and then
 * calls ElementSchema.setKey, using the same test as CircleByThreePoints.setKey.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import app.element2.ElementSchema
import app.util2.GeometryMath

class ThreePointsValidity(view: GeometryView, id: Int, r: Int) : ElementSchema(view, id, r) {

    override fun setKey(key: String) {
        val geometry = listOfNotNull(
                findSlot("Point1").value.asPoint(),
                findSlot("Point2").value.asPoint(),
                findSlot("Point3").value.asPoint())
        // all three points must be valid and pairwise distinct
        var z = (geometry.size >= 3 && geometry.none { !it.isValid() }).let {
            // With n = 3 this checks the pairs (0,1), (0,2) and (1,2). Points (1,1), (2,3), (1,1)
            // fail on the pair (0,2).
            it && geometry.size.let { n -> (0 until n - 1).none { s -> (s + 1 until n).any { k -> geometry[s] == geometry[k] } } }
        }
        // Collinear points have no circle through them.
        z = z && GeometryMath.orientation(geometry[0], geometry[1], geometry[2]) != 0.0
        // orientation runs only after the earlier checks pass, so geometry[2] is never read from a
        // shorter list.
        dirty = z
        super.setKey(key)
    }
}
