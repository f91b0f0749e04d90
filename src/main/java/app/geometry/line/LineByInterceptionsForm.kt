/*
 * Defines the schema for a line given by its two axis intercepts, with the slope kept as a derived
 * value. The constructor registers the shared style slots, then three value slots, and arranges
 * them into two groups. setKey marks the form dirty only when both intercepts hold valid values.
 * LineByInterceptionsHandler checks that flag before hit testing or recomputing the slope.
 */
package app.geometry.line

import app.element2.ElementSchema
import app.element2.ElementValue as Value
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.geometry.GeometryUtils
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App

class LineByInterceptionsForm(geometryView: GeometryView) : ElementSchema(geometryView, 0x20202,
    R.string.id_elem_line_by_interceptions) {

    init {
        ((App.instance.profile)?.getBundle(ProfileBundle::class) ?: ProfileBundle(null))

        // Each GeometryUtils add call receives the property returned by the call before it, so
        // this sequence depends on its order. The last result is stored under StrokeWidth below.
        val shFlags = ShapeProperty(geometryView, 0x15)
        val shStyle = GeometryUtils.addFlags(slots, "ElementFlags", shFlags, geometryView)
        val shColor = GeometryUtils.addLabel(slots, "ElementLabel", shStyle, geometryView)
        val shWidth = GeometryUtils.addColor(slots, "StrokeColor", shColor, geometryView)
        val shText = GeometryUtils.addStyle(slots, "StrokeStyle", shWidth, geometryView)

        slots["StrokeWidth"] = shText

        // These LinePointProperty numbers match the other line forms: 5 and 6 for the intercepts,
        // 7 for the slope.
        val a = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = a
        val b = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = b
        val lineK = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = lineK
        val intGroup = ValueGroup(geometryView, 1)
        groups.add(intGroup)
        val intSlots = intGroup.slots
        intSlots.add(a)
        intSlots.add(b)
        // The slope group repeats the intercept property objects, so the same instances sit in
        // both groups.
        val slopeGroup = ValueGroup(geometryView, 0)
        groups.add(slopeGroup)
        val k = slopeGroup.slots
        k.add(lineK)
        k.add(a)
        k.add(b)
    }

    override fun setKey(key: String) {
        val a = findSlot("LineInterceptionA")
        val b = findSlot("LineInterceptionB")
        val val1: Value = a.value
        val val2: Value = b.value
        // Only the intercepts are checked, because LineByInterceptionsHandler.updateSlope derives
        // the slope from them and does nothing while dirty is false.
        dirty = val1.isValid() && val2.isValid()
        super.setKey(key)
    }
}
