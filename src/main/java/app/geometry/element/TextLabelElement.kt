/*
 * A schema whose bits and id come from the caller, with the same rule as TextElement: dirty is
 * true only when both PointCoordinate and Text hold valid values, so it expects both of those
 * slots to exist.
 */
package app.geometry.element

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class TextLabelElement(geometryView: GeometryView, bits: Int, id: Int) :
    ElementSchema(geometryView, bits, id) {
    override fun setKey(key: String) {
        val slot1 = findSlot("PointCoordinate")
        val slot2 = findSlot("Text")
        dirty =
            slot1.value.isValid() && slot2.value.isValid()
        super.setKey(key)
    }
}
