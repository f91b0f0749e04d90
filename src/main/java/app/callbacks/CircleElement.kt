/*
 * Describes the circle element's editable properties. init registers label, radius, inclination,
 * coordinate and polar slots and groups the coordinate and polar ones. setKey refreshes dirty from
 * the validity of the inclination or coordinate slot before passing the key to the parent.
 */
package app.callbacks

import app.element2.ElementSchema
import app.geometry.group.ValueGroup
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.GeometryUtils
import app.profile.ProfileBundle

/**
 * 圆几何元素
 */
class CircleElement(geometryView: GeometryView) :
    ElementSchema(geometryView, TYPE, R.string.easui_lable_elements_circle) {

    init {
        // 配置中没有时创建默认的 ProfileBundle
        App.instance.profile
            ?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
        val elementFlags = ShapeProperty(
            geometryView, 21
        )
        // addLabelProperty receives the flags property together with the ELEMENT_FLAGS key, and
        // the property it returns is the one stored under ELEMENT_LABEL.
        val elementLabel0 = GeometryUtils.addLabelProperty(
            slots, ELEMENT_FLAGS, elementFlags, geometryView
        )
        slots.put(ELEMENT_LABEL, elementLabel0)
        val pointRadius0 = LinePointProperty(
            geometryView, POINT_RADIUS,
            R.string.easui_lable_elements_pointradius,
            0
        )
        slots.put(POINT_RADIUS, pointRadius0)
        val angleInclination = ShapeProperty(
            geometryView, 1
        )
        slots.put(ANGLE_INCLINATION, angleInclination)
        val pointCoordinate = LinePointProperty(
            geometryView, 11
        )
        slots.put(POINT_COORDINATE, pointCoordinate)
        val pointPolar = LinePointProperty(
            geometryView, 12
        )
        slots.put(POINT_POLAR, pointPolar)

        // The group holds the same property objects that are in slots, so a value set through
        // either is seen by both.
        val linePoints = ValueGroup(
            geometryView,
            0
        )
        groups.add(linePoints)
        linePoints.slots.add(pointCoordinate)
        linePoints.slots.add(pointPolar)
    }

    /**
     * Only the two keys below set dirty and reach super.setKey; any other key returns with no
     * effect. CircleOutline.containsPoint checks this dirty flag before testing a hit.
     */
    override fun setKey(
        reference: String
    ) {
        if (reference == ANGLE_INCLINATION) {
            // isValid
            val slot = findSlot(ANGLE_INCLINATION)
            this.dirty = slot.value.isValid()
            super.setKey(reference)
        } else if (reference == POINT_COORDINATE) {
            // isValid
            val slot = findSlot(POINT_COORDINATE)
            this.dirty = slot.value.isValid()
            super.setKey(reference)
        }
    }

    companion object {
        /**
         * Passed to ElementSchema as this element's type; the ellipse and function elements each
         * use their own value.
         */
        const val TYPE: Int = 130561

        const val ELEMENT_FLAGS: String = "ElementFlags"

        const val ELEMENT_LABEL: String = "ElementLabel"

        const val POINT_RADIUS: String = "PointRadius"

        const val ANGLE_INCLINATION: String = "AngleInclination"

        /**
         * The outline classes look slots up by these literal strings, so the names must stay equal
         * to them.
         */
        const val POINT_COORDINATE: String = "PointCoordinate"

        const val POINT_POLAR: String = "PointPolar"
    }
}
