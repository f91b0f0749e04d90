/*
 * A generic element schema that is dirty only when its two points, found under RayByTwoPoints'
 * start and end keys, are both valid and do not coincide.
 */
package app.geometry.builder

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

/**
 * 基于两点的元素
 */
class TwoPointElement(
    geometryView: GeometryView,
    elementType: Int,
    labelResId: Int
) : ElementSchema(geometryView, elementType, labelResId) {
    /**
     * findSlot is called with RayByTwoPoints' key constants, so slots must be registered under
     * those keys before setKey runs.
     */
    override fun setKey(key: String) {
        var isValid = false

        (findSlot(RayByTwoPoints.FIELD_POINT_START).value.point().let { point1 ->
            findSlot(RayByTwoPoints.FIELD_POINT_END).value.point().let { point2 ->
                isValid = point1.isValid() && point2.isValid() && !DoubleUtil.samePoint(point1, point2)
            }
        })

        dirty = isValid
        super.setKey(key)
    }
}
