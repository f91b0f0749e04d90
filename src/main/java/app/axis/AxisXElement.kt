/*
 * Builds the property schema of the X axis. It registers flags, label, axis length, axis offset
 * and three line values as named slots, and puts them into two value groups. It then binds each
 * slot to a starting value. Length and offset get AxisChangeHandler callbacks with indexes 0 and
 * 1, which forward changes to setKey on this schema.
 */
package app.axis

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.state.DoubleValue
import app.state.VxInteger
import app.state.VxLabel
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView

class AxisXElement(geometryView: GeometryView) : ElementSchema(geometryView, 16318465, R.string.PLSTR_AXIS_X) {
    init {
        val flags = ShapeProperty(geometryView, 21)
        // putAndCreateLabel receives the slots map and the flags property and returns a label
        // property. That label is then also stored under ElementLabel.
        val lineFlags = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", flags, geometryView)
        slots["ElementLabel"] = lineFlags
        // The X axis keeps its own length together with the Y offset. AxisOverlay.hitTest(point)
        // tests against that same Y offset.
        val axesLength = ShapeProperty(geometryView, "AxesLengthX", R.string.PREF_AXES_LENGTH_X)
        slots["AxesLengthX"] = axesLength
        val axesOffset = ShapeProperty(geometryView, "AxesOffsetY", R.string.PREF_AXES_OFFSET_Y)
        slots["AxesOffsetY"] = axesOffset
        val axisPoint = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = axisPoint
        val a1 = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = a1
        val b1 = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = b1
        // Group 1 holds length and offset, group 0 holds the three line values, and groups
        // receives them in that order.
        val group = ValueGroup(geometryView, 1)
        groups.add(group)
        group.slots.add(axesLength)
        group.slots.add(axesOffset)
        val groupPoint = ValueGroup(geometryView, 0)
        groups.add(groupPoint)
        groupPoint.slots.add(axisPoint)
        groupPoint.slots.add(a1)
        groupPoint.slots.add(b1)
        // The localized axis name becomes the label's starting text.
        val string = geometryView.context.getString(R.string.PLSTR_AXIS_X)
        flags.bind(VxInteger("", 0, 0))
        lineFlags.bind(VxLabel("", 0, string))
        axesLength.bind(VxInteger("", 1, 0))
        axesOffset.bind(VxInteger("", 1, 0))
        // All three line values start at 0.0 here. The Y axis schema instead starts LineSlopeK at
        // positive infinity.
        axisPoint.bind(DoubleValue("", 1, 0.0))
        a1.bind(DoubleValue("", 1, 0.0))
        b1.bind(DoubleValue("", 1, 0.0))
        // Index 0 sends a changed length to setKey on this schema; the owner, name and signature
        // arguments play no part in that routing.
        axesLength.onChange =
            AxisChangeHandler(
                1,
                this,
                AxisXElement::class.java,
                "onChanged",
                "onChanged(Ljava/lang/String;)V",
                0,
                0
            )
        // Index 1 takes the same setKey branch as index 0.
        axesOffset.onChange =
            AxisChangeHandler(
                1,
                this,
                AxisXElement::class.java,
                "onChanged",
                "onChanged(Ljava/lang/String;)V",
                0,
                1
            )
        // Set last, once every slot is bound and wired.
        dirty = true
    }
}
