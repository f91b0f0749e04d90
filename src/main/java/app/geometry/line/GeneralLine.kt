/*
 * Line element whose setKey marks it dirty only when both the slope and the y-intercept slots hold
 * valid values.
 */
package app.geometry.line

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class GeneralLine(
    _geometryView: GeometryView,
    _id: Int,
    _grade: Int
) : ElementSchema(_geometryView, _id, _grade){
    override fun setKey(key: String) {
        val k = findSlot("LineSlopeK").value
        val b = findSlot("LineInterceptionB").value
        dirty = k.isValid() && b.isValid()
        super.setKey(key)
    }
}
