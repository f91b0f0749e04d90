package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Element that is valid only while its "Size" value is valid.
 */
class SizeElement(
    geometryView: GeometryView,
    styleBits: Int,
    id: Int
) : ElementSchema(geometryView, styleBits, id) {
    override fun setKey(key: String) {
        // Set before the base call, so the element counts as dirty only while "Size" holds a valid
        // value.
        dirty = findSlot("Size").value.isValid()
        super.setKey(key)
    }
}
