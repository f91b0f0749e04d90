/*
 * A schema whose setKey accepts the coefficients D, E and F only when none of them equals
 * −Double.MAX_VALUE and d² + e² > 4f holds.
 */
package app.geometry.circle

import com.briravo.easygeom.ui.view.GeometryView
import app.element2.ElementSchema

class CircleGeneralFormDef(view: GeometryView, id: Int, label: Int) :
    ElementSchema(view, id, label) {

    override fun setKey(key: String) {
        val d = findSlot("CircleGeneralD").value.doubleValue()
        val e = findSlot("CircleGeneralE").value.doubleValue()
        val f = findSlot("CircleGeneralF").value.doubleValue()

        // 验证
        dirty = if (d == -Double.MAX_VALUE || e == -Double.MAX_VALUE || f == -Double.MAX_VALUE) {
            false
        } else {
            // 验证d, e, f是否满足d² + e² - 4f > 0
            (d * d + e * e) > (4 * f)
        }

        super.setKey(key)
    }
}
