/*
 * Provides an ElementSchema whose type id and label come from the caller, with the same
 * focus-and-curve-point check as EllipseDocument: setKey sets dirty and then defers to the base
 * class.
 */
package app.geometry.ellipse

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class FocusPointDocument(view: GeometryView, typeId: Int, labelRes: Int) :
    ElementSchema(view, typeId, labelRes) {

    /**
     * dirty becomes false when EllipseFoci1, EllipseFoci2 or EllipsePoint is invalid, or when any
     * two of them are equal.
     */
    override fun setKey(key: String) {
        val points = listOf(
            findSlot("EllipseFoci1").value.point,
            findSlot("EllipseFoci2").value.point,
            findSlot("EllipsePoint").value.point
        )
        // All points valid and no two of them equal
        dirty =
            points.size >= 3 &&
            points.all { it.isValid() } &&
            (0 until points.size - 1).all { i ->
                (i + 1 until points.size).all { k -> points[i] != points[k] }
            }
        super.setKey(key)
    }
}
