/*
 * A schema with a caller-supplied id and name whose setKey sets dirty from the Angle slot's
 * validity.
 */
package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class AngleValidity(view: GeometryView, id: Int, nameRes: Int)
    : ElementSchema(view, id, nameRes) {

    override fun setKey(key: String) {
        dirty = findSlot("Angle").value.isValid()
        super.setKey(key)
    }
}
