/*
 * A schema whose setKey marks it dirty only for a valid centre and a strictly positive radius
 * (radius 0 gives false) before passing the key on.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import app.element2.ElementSchema

class CircleCenterRadiusDef(view: GeometryView, id: Int, label: Int) :
    ElementSchema(view, id, label) {

    override fun setKey(key: String) {
        val fCenter = findSlot("CircleCenter").value
        val radius = findSlot("CircleRadius").value.doubleValue()

        // 验证
        dirty = if (fCenter.isValid()) {
            0.0 < radius
        } else {
            false
        }

        super.setKey(key)
    }
}
