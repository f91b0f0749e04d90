package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Element that is valid only while its "String" value is valid.
 */
class StringElement(
    geometryView: GeometryView,
    styleBits: Int,
    id: Int
) : ElementSchema(geometryView, styleBits, id) {
    override fun setKey(key: String) {
        // Set before the base call, so the element counts as dirty only while "String" holds a
        // valid value.
        dirty = findSlot("String").value.isValid()
        super.setKey(key)
    }
}
