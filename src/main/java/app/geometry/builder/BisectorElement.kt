/*
 * Defines the angle-bisector element: three input point slots (Point1, the ray's start point
 * PointStart, and Point2), display-style slots, and four output slots that
 * BisectorInteraction.render fills with the computed line. setKey recomputes the dirty flag from
 * the three points before passing the key to the base class. BisectorInteraction reads that flag
 * to decide whether to compute or hit-test at all. The constructor registers every slot by name
 * and then sorts the inputs and outputs into two ValueGroups.
 */
package app.geometry.builder

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD

class BisectorElement(geometryView: GeometryView) : ElementSchema(
    geometryView,
    131857,
    R.string.bisector_title
) {
    /**
     * Leaves dirty true only when all three points pass isValid and no two of them are equal by
     * ==. For example, Point1 equal to Point2 sets it false. The flag is settled before
     * super.setKey receives the key.
     */
    override fun setKey(key: String) {
        // check each point
        val points: List<PointD> = listOf<PointD>(
                this.findSlot("Point1").value.point,
                this.findSlot("PointStart").value.point,
                this.findSlot("Point2").value.point
        )

        dirty = points.size >= 3
        if (dirty) {
            // verify points
            for (p in points) {
                if (p.isValid()) continue
                dirty = false
                break
            }
            // Pairwise check: with three points n becomes 2, so the pairs (0,1), (0,2) and (1,2)
            // are compared. break leaves only the inner loop, but dirty is never set back to true,
            // so one equal pair is enough.
            if (dirty) {
                var n = points.size
                n -= 1
                for (i in 0..<n) {
                    var j = i + 1
                    // j must start from i + 1
                    for (k in j..n) {
                        if (points.get(i) == points.get(k)) {
                            dirty = false
                            break
                        }
                    }
                }
            }
        }

        super.setKey(key)
    }

    init {
        val builtInBundle: ProfileBundle? = App.instance.profile
            ?.getBundle(ProfileBundle::class)
        if (builtInBundle == null) {
            ProfileBundle(null)
        }

        val shapeFlags =
            ShapeProperty(geometryView, 0x15)

        // Each GeometryUtils helper takes the previous helper's result, so these four calls must
        // stay in this order. The last result is stored under StrokeWidth.
        val pbr = GeometryUtils.addElementFlags(
            slots,
            "ElementFlags",
            shapeFlags, geometryView
        )

        val lineLabel = GeometryUtils.addElementLabel(
            slots,
            "ElementLabel",
            pbr, geometryView
        )

        val strokeColor = GeometryUtils.addStrokeColor(
            slots,
            "StrokeColor",
            lineLabel, geometryView
        )

        val strokeStyle = GeometryUtils.addStrokeStyle(
            slots,
            "StrokeStyle",
            strokeColor, geometryView
        )

        slots.put("StrokeWidth", strokeStyle)

        // 输入起点1
        val point1 = LinePointProperty(
            geometryView,
            "1",
            9
        )
        // The point slots are stored under their own keys. setKey and BisectorInteraction look
        // them up as Point1 and Point2, so the labels 1 and 2 must yield those keys.
        slots.put(point1.key, point1)

        // 输入原点
        val point2 = LinePointProperty(
            geometryView,
            14
        )
        slots.put("PointStart", point2)

        // 输入起点
        val point3 = LinePointProperty(
            geometryView,
            "2",
            9
        )
        slots.put(point3.key, point3)

        //线和X轴正半轴的夹角
        val angleInclination = ShapeProperty(
            geometryView,
            1
        )
        // This slot and the three after it are outputs: BisectorInteraction.render overwrites them
        // and hitTest reads them back.
        slots.put("AngleInclination", angleInclination)

        //slope,k
        val lineK = LinePointProperty(
            geometryView,
            7
        )
        slots.put("LineSlopeK", lineK)

        //line interception A
        val lineA = LinePointProperty(
            geometryView,
            5
        )
        slots.put("LineInterceptionA", lineA)

        // line interception b
        val lineB = LinePointProperty(
            geometryView,
            6
        )
        slots.put("LineInterceptionB", lineB)

        //关键定点
        var groupPoints = ValueGroup(
            geometryView,
            1
        )
        // Groups hold the same property objects that were put in slots, so a group and the slot
        // map see one shared value.
        groups.add(groupPoints)
        var group = groupPoints.slots
        group.add(point1)
        group.add(point2)
        group.add(point3)

        //关键计算
        groupPoints = ValueGroup(
            geometryView,
            0
        )
        // The second group collects the computed outputs, kept apart from the three inputs above.
        groups.add(groupPoints)
        group = groupPoints.slots
        group.add(angleInclination)
        group.add(lineK)
        group.add(lineA)
        group.add(lineB)
    }
}
