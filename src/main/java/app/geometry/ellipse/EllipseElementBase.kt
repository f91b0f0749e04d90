/*
 * Ellipse element form whose setKey marks the element usable only when its center, both semi-axes
 * and inclination hold acceptable values, then passes the key on to ElementSchema.
 */
package app.geometry.ellipse

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class EllipseElementBase(geometryView: GeometryView, typeId: Int, nameId: Int): ElementSchema(geometryView, typeId, nameId)
{
    override fun setKey(key: String)
    {
        val ptCenter = findSlot("EllipseCenter").value
        val sizeAxis = doubleArrayOf(
            findSlot("EllipseSemiMajorAxis").value.doubleValue(),
            findSlot("EllipseSemiMinorAxis").value.doubleValue())
        val inclination = findSlot("AngleInclination").value.doubleValue()

        // A zero or negative axis leaves dirty false.
        dirty = ptCenter.isValid() && 0.0 < sizeAxis[0] && 0.0 < sizeAxis[1] && inclination != -Double.MAX_VALUE
        super.setKey(key)
    }
}
