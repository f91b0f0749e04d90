/*
 * Marks a point-and-slope line as dirty when both the point and the slope are valid, then
 * delegates to ElementSchema.setKey.
 */
package app.geometry.line

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class PointSlopeForm(view: GeometryView, reuseId: Int, nameResId: Int) :
    ElementSchema(view, reuseId, nameResId) {
    override fun setKey(key: String) {
        val point = findSlot("Point")
        val k = findSlot("LineSlopeK")

        dirty = point.value.isValid() && k.value.isValid()
        super.setKey(key)
    }
}
