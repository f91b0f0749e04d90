/*
 * Marks a line through two points as dirty when both points are valid and do not coincide, then
 * delegates to ElementSchema.setKey.
 */
package app.geometry.line

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

class LineByPointsForm(view: GeometryView, reuseId: Int, nameResId: Int) :
    ElementSchema(view, reuseId, nameResId) {
    override fun setKey(key: String) {
        val point1 = findSlot("Point1")
        val point2 = findSlot("Point2")
        val pt1 = point1.value.point
        val pt2 = point2.value.point
        // Coinciding points, as judged by DoubleUtil.isSamePoint, fix no single line, so dirty
        // stays false.
        dirty = pt1.isValid() && pt2.isValid() && !DoubleUtil.isSamePoint(pt1, pt2)
        super.setKey(key)
    }
}
