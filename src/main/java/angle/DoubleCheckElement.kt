/*
 * Element schema whose setKey sets dirty from whether its Double slot holds a valid value, then
 * defers to the base setKey.
 */
package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class DoubleCheckElement(geometryView: GeometryView, elementType: Int, name: Int) :
    ElementSchema(geometryView, elementType, name) {
    override fun setKey(updateKey: String) {
        val doubleValue = findSlot("Double").value
        dirty = doubleValue.isValid()

        super.setKey(updateKey)
    }
}
