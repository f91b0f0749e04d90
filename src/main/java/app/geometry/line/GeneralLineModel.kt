/*
 * Sets the model's dirty flag only when all three coefficients differ from -Double.MAX_VALUE and a
 * and b are not both zero, then passes the key to the base schema.
 */
package app.geometry.line

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

/** 一般式直线模型 */
class GeneralLineModel(view: GeometryView, index: Int, creationId: Int) : ElementSchema(view, index, creationId) {
    override fun setKey(key: String) {
        val a = findSlot("LineGeneralA").value.doubleValue()
        val b = findSlot("LineGeneralB").value.doubleValue()
        val c = findSlot("LineGeneralC").value.doubleValue()
        // 系数均已设置，且 a、b 不同时为零
        dirty = a != -Double.Companion.MAX_VALUE && b != -Double.Companion.MAX_VALUE && c != -Double.Companion.MAX_VALUE &&
                (a != 0.0 || b != 0.0)
        // For example, a = 0, b = 0, c = 5 leaves dirty false.
        super.setKey(key)
    }
}
