/*
 * Marks a line given by its two intercepts as dirty when both intercept values are valid, then
 * delegates to ElementSchema.setKey.
 */
package app.geometry.line

import app.element2.ElementSchema
import app.element2.ElementValue as Value
import com.briravo.easygeom.ui.view.GeometryView

class LineInterceptionForm(view: GeometryView, reuseId: Int, nameResId: Int) :
    ElementSchema(view, reuseId, nameResId) {
    override fun setKey(key: String) {
        val a = findSlot("LineInterceptionA")
        val b = findSlot("LineInterceptionB")
        val val1: Value = a.value
        val val2: Value = b.value
        dirty = val1.isValid() && val2.isValid()
        super.setKey(key)
    }
}
