/*
 * Element schema whose dirty flag reflects only whether its PointCoordinate slot holds a valid
 * value, set before the base setKey runs.
 */
package app.geometry.constraint

import com.briravo.easygeom.ui.view.GeometryView
import app.element2.ElementSchema

class PointValidityElement(view: GeometryView, id: Int, nameId: Int)
    : ElementSchema(view, id, nameId) {

    override fun setKey(key: String) {
        this.dirty = findSlot("PointCoordinate").value.isValid()
        super.setKey(key)
    }
}
