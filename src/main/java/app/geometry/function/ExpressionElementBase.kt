/*
 * Expression element form that sets dirty from whether the Expression slot value is valid, then
 * defers to ElementSchema.setKey.
 */
package app.geometry.function

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class ExpressionElementBase(geometryView: GeometryView, typeId: Int, nameId: Int): ElementSchema(geometryView, typeId, nameId)
{
    override fun setKey(key: String)
    {
        val expression = findSlot("Expression").value
        dirty = expression.isValid()

        super.setKey(key)
    }
}
