/*
 * Defines the schema for a line in general form: its coefficients A, B and C are entered directly,
 * with slope and both intercepts stored alongside. The constructor adds the shared style slots,
 * then six value slots split into a coefficient group and a slope-and-intercept group. setKey
 * marks the form dirty only when all three coefficients are set and they describe a line.
 */
package app.geometry.line

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class LineGeneralForm(geometryView: GeometryView) : ElementSchema(geometryView, 0x20201,
    R.string.id_elem_line_general) {

    init {
        ((App.instance.profile)?.getBundle(ProfileBundle::class) ?: ProfileBundle(null))

        // Same chained style setup as the other line forms; each add call takes the previous
        // call's result, so the order matters.
        val shFlags = ShapeProperty(geometryView, 0x15)
        val shStyle = GeometryUtils.addFlags(slots, "ElementFlags", shFlags, geometryView)
        val shColor = GeometryUtils.addLabel(slots, "ElementLabel", shStyle, geometryView)
        val shWidth = GeometryUtils.addColor(slots, "StrokeColor", shColor, geometryView)
        val shText = GeometryUtils.addStyle(slots, "StrokeStyle", shWidth, geometryView)

        slots["StrokeWidth"] = shText

        // Coefficient slots use numbers 2, 3 and 4; the slope and intercepts reuse 7, 5 and 6 as
        // in the other line forms.
        val lineGeneralA = LinePointProperty(geometryView, 2)
        slots["LineGeneralA"] = lineGeneralA
        val lineGeneralB = LinePointProperty(geometryView, 3)
        slots["LineGeneralB"] = lineGeneralB
        val lineGeneralC = LinePointProperty(geometryView, 4)
        slots["LineGeneralC"] = lineGeneralC
        val lineK = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = lineK
        val a = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = a
        val b = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = b
        val genGroup = ValueGroup(geometryView, 1)
        groups.add(genGroup)
        val genSlots = genGroup.slots
        genSlots.add(lineGeneralA)
        genSlots.add(lineGeneralB)
        genSlots.add(lineGeneralC)
        // This second group holds the slope and intercept properties, apart from the coefficients.
        val intGroup = ValueGroup(geometryView, 0)
        groups.add(intGroup)
        val intSlots = intGroup.slots
        intSlots.add(lineK)
        intSlots.add(a)
        intSlots.add(b)
    }

    override fun setKey(key: String) {
        // Coefficients are read as doubles, and -Double.MAX_VALUE is the value the check below
        // treats as unset.
        val a: Double = findSlot("LineGeneralA").value.doubleValue()
        val b: Double = findSlot("LineGeneralB").value.doubleValue()
        val c: Double = findSlot("LineGeneralC").value.doubleValue()
        // Any coefficient equal to -Double.MAX_VALUE fails the check. A and B both zero also
        // fails, since the x and y terms cannot both vanish. For example, A = 0, B = 2, C = 4
        // passes, while A = 0, B = 0, C = 4 leaves dirty false.
        dirty = a != -Double.MAX_VALUE && b != -Double.MAX_VALUE && c != -Double.MAX_VALUE && (a != 0.0 || b != 0.0)
        super.setKey(key)
    }
}
