/*
 * Element schema that sets dirty from the validity of its Expression slot and then passes the key
 * on to the base setKey.
 */
package angle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class ExpressionValidity(geometryView: GeometryView, elementType: Int, name: Int) :
    ElementSchema(geometryView, elementType, name) {
    override fun setKey(updateKey: String) {
        val exprValue = findSlot("Expression").value
        dirty = exprValue.isValid()

        super.setKey(updateKey)
    }
}
