/*
 * A schema with a caller-supplied id and name whose setKey sets dirty from the PointCoordinate
 * slot's validity.
 */
package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class CoordinateValidity(view: GeometryView, id: Int, nameRes: Int)
    : ElementSchema(view, id, nameRes) {

    override fun setKey(key: String) {
        dirty = findSlot("PointCoordinate").value.isValid()
        super.setKey(key)
    }
}
