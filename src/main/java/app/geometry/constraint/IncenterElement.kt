/*
 * Declares an incentre element built from three input points, with a label, a radius and a
 * Cartesian/polar output pair, and keeps inputs and outputs in separate groups. setKey marks the
 * element dirty when all three points are valid and no two are equal, then calls the base setKey.
 * IncenterHandler computes and hit-tests the centre only while dirty is true.
 */
package app.geometry.constraint

import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.GeometryUtils
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import app.element2.ElementSchema

//s incenter
class IncenterElement(view: GeometryView) : ElementSchema(view, 65797, R.string.pl_inscribed_circle) {

    init {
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
        val p3 = LinePointProperty(view, "3", 9)
        slots.put(p3.key, p3)
        val coord = LinePointProperty(view, 11)
        slots.put("PointCoordinate", coord)
        val polar = LinePointProperty(view, 12)
        slots.put("PointPolar", polar)

        /*Groups*/
        var group = ValueGroup(view, 1)
        groups.add(group)
        group.slots.add(p1)
        group.slots.add(p2)
        group.slots.add(p3)

        group = ValueGroup(view, 0)
        groups.add(group)
        group.slots.add(coord)
        group.slots.add(polar)
    }

    override fun setKey(key: String) {
        val list = listOf(
                findSlot("Point1").value.point,
                findSlot("Point2").value.point,
                findSlot("Point3").value.point)

        // valid only for three valid, pairwise distinct points
        var ok = false
        if (list.size >= 3) {
            ok = true
            // Any invalid point ends the scan with ok false, and the distinctness check below then
            // does not run.
            for (p in list) {
                if (!p.isValid()) {
                    ok = false
                    break
                }
            }
            if (ok) {
                outer@
                // Checks the pairs (0,1), (0,2) and (1,2) in that order using ==. The labelled
                // break leaves both loops at the first equal pair.
                for (i in 0 until list.size - 1) {
                    for (j in i + 1 until list.size) {
                        if (list[i] == list[j]) {
                            ok = false
                            break@outer
                        }
                    }
                }
            }
        }

        // No collinearity test is made here, unlike in CircumcircleElement, so (0,0), (1,1) and
        // (2,2) pass and dirty becomes true.
        dirty = ok

        super.setKey(key)
    }
}
