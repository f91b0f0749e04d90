/*
 * Declares the slots and groups of a circumcircle element defined by three points, and decides in
 * setKey whether those points can give a circumcentre. The constructor registers the label, the
 * radius, three input point slots and the coordinate/polar output pair. It puts the inputs in one
 * group and the outputs in another. setKey stores its verdict in dirty before calling the base
 * setKey, and CircumcenterHandler reads that flag to decide whether to compute and hit-test.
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
import app.util2.GeometryMath

class CircumcircleElement(view: GeometryView) : ElementSchema(view, 65794, R.string.pl_circumscribed_circle) {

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
            // A single invalid point ends the scan at once with ok false, so the distinctness
            // check below runs only when all three points are valid.
            for (p in list) {
                if (!p.isValid()) {
                    ok = false
                    break
                }
            }
            if (ok) {
                outer@
                // Compares index pairs i<j with ==. For three points that is (0,1), (0,2) and
                // (1,2), and the loop stops at the first equal pair. For example, P1=(1,1) and
                // P3=(1,1) clear ok at i=0, j=2.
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

        // Collinear points have no circumcentre.
        ok = ok && GeometryMath.orientation(list[0], list[1], list[2]) != 0.0
        // For example, (0,0), (1,1) and (2,2) are valid and distinct but collinear, so orientation
        // is 0 and dirty ends up false.
        dirty = ok

        super.setKey(key)
    }
}
