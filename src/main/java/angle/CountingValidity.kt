package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class CountingValidity(view: GeometryView, id: Int, nameRes: Int)
    : ElementSchema(view, id, nameRes) {

    /**
     * dirty follows only the validity of the "Counting" slot.
     */
    override fun setKey(key: String) {
        dirty = findSlot("Counting").value.isValid()
        super.setKey(key)
    }
}
