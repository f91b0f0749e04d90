/*
 * Builds the property schema of the Y axis. It mirrors the X axis schema but swaps the roles of
 * length and offset, storing AxesLengthY together with AxesOffsetX. It registers the slots, groups
 * them, binds starting values and wires change callbacks with AxisChangeHandler indexes 2 and 3.
 * The line values differ in one place: LineSlopeK starts at positive infinity instead of 0.0.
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

class AxisYElement(geometryView: GeometryView) : ElementSchema(geometryView, 16318466, R.string.PLSTR_AXIS_Y) {
    init {
        val flags = ShapeProperty(geometryView, 21)
        // Here group is the label property returned by putAndCreateLabel, not a ValueGroup. It is
        // stored under ElementLabel and later bound to a VxLabel.
        val group = GeometryUtils.putAndCreateLabel(slots, "ElementFlags", flags, geometryView)
        slots["ElementLabel"] = group
        val axesLength = ShapeProperty(geometryView, "AxesLengthY", R.string.PREF_AXES_LENGTH_Y)
        slots["AxesLengthY"] = axesLength
        // Pairs the Y length with the X offset. AxisOverlay.buildPath reads the same pairing from
        // axesManager to place the vertical line.
        val axesOffset = ShapeProperty(geometryView, "AxesOffsetX", R.string.PREF_AXES_OFFSET_X)
        slots["AxesOffsetX"] = axesOffset
        val axisPoint = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = axisPoint
        val a1 = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = a1
        val b1 = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = b1
        // lineLength is the ValueGroup with code 1 that holds length and offset, like the X axis's
        // first group.
        val lineLength = ValueGroup(geometryView, 1)
        groups.add(lineLength)
        lineLength.slots.add(axesLength)
        lineLength.slots.add(axesOffset)
        val groupPoint = ValueGroup(geometryView, 0)
        groups.add(groupPoint)
        groupPoint.slots.add(axisPoint)
        groupPoint.slots.add(a1)
        groupPoint.slots.add(b1)
        val string = geometryView.context.getString(R.string.PLSTR_AXIS_Y)
        flags.bind(VxInteger("", 0, 0))
        group.bind(VxLabel("", 0, string))
        axesLength.bind(VxInteger("", 1, 0))
        axesOffset.bind(VxInteger("", 1, 0))
        // An infinite slope fits a vertical line, which has no finite k, so code that reads
        // LineSlopeK must accept an infinite value.
        axisPoint.bind(DoubleValue("", 1, Double.POSITIVE_INFINITY))
        a1.bind(DoubleValue("", 1, 0.0))
        b1.bind(DoubleValue("", 1, 0.0))
        // Indexes 2 and 3 select the AxisYElement branch. Passing 0 or 1 here would cast this
        // object to AxisXElement and throw.
        axesLength.onChange =
            AxisChangeHandler(
                1,
                this,
                AxisYElement::class.java,
                "onChanged",
                "onChanged(Ljava/lang/String;)V",
                0,
                2
            )
        axesOffset.onChange =
            AxisChangeHandler(
                1,
                this,
                AxisYElement::class.java,
                "onChanged",
                "onChanged(Ljava/lang/String;)V",
                0,
                3
            )
        dirty = true
    }
}
