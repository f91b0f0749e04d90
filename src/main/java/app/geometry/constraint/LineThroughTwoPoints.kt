/*
 * Declares a two-point element with a label, a radius, two input point slots and a Cartesian/polar
 * output pair, with inputs and outputs grouped apart. setKey sets dirty when both inputs are valid
 * and are not equal according to DoubleUtil.equalPoints, and then delegates to the base setKey.
 * Unlike the three-point elements, this one has no collinearity or pairwise loop, because a single
 * pair decides the result.
 */
package app.geometry.constraint

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import geometry.lines.DoubleUtil
import app.profile.ProfileBundle
import app.element2.ElementSchema

class LineThroughTwoPoints(view: GeometryView) : ElementSchema(view, 65793, R.string.pl_two_points_line) {

    init {
        /*Bundles*/
        val profileBundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

        /*Elements*/
        val flag = GeometryUtils.addShapeProperty(slots, "ElementFlags", ShapeProperty(view, 21), view)
        slots.put("ElementLabel", flag)

        val radius = LinePointProperty(view, "PointRadius", R.string.font_size, 0)
        slots.put("PointRadius", radius)

        val p1 = LinePointProperty(view, "1", 9)
        slots.put(p1.key, p1)
        val p2 = LinePointProperty(view, "2", 9)
        slots.put(p2.key, p2)
        val coord = LinePointProperty(view, 11)
        slots.put("PointCoordinate", coord)
        val polar = LinePointProperty(view, 12)
        slots.put("PointPolar", polar)

        /*Groups*/
        var group = ValueGroup(view, 1)
        groups.add(group)
        group.slots.add(p1)
        group.slots.add(p2)

        group = ValueGroup(view, 0)
        groups.add(group)
        group.slots.add(coord)
        group.slots.add(polar)
    }

    override fun setKey(key: String) {
        val p1 = findSlot("Point1").value.point
        val p2 = findSlot("Point2").value.point

        // The && chain stops at the first failing test, so equalPoints is only reached when both
        // points are valid. Equality here goes through DoubleUtil.equalPoints rather than the ==
        // used by the three-point elements.
        this.dirty = p1.isValid() && p2.isValid() && !DoubleUtil.equalPoints(p1, p2)
        super.setKey(key)
    }
}
