/*
 * Schema for a circle given by a center and a point on it. It sets dirty only when both points are
 * valid and distinct, and then passes the key on.
 */
package app.geometry.circle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

class CircleShape(view: GeometryView, rootId: Int, priority:Int) : ElementSchema(view, rootId, priority) {
    override fun setKey(key:String) {
        val center = findSlot("CircleCenter").value.toPoint()
        val point = findSlot("CirclePoint").value.toPoint()
        dirty = if (center.isValid() && point.isValid()) {
            if (DoubleUtil.samePoint(center, point)) {
                //圆心与圆上的点重合，圆退化成一个点。
                false
            } else {
                true
            }
        } else {
            false
        }
        super.setKey(key)
    }
}
