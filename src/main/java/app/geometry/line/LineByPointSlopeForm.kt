/*
 * Defines the schema for a line given by one point and a slope, with both intercepts kept as
 * derived values. The constructor adds the shared style slots, then the point, slope and intercept
 * slots. It sorts these into two groups that both hold the slope property. setKey sets dirty when
 * the point and slope are valid. LineByPointSlopeHandler checks that flag before hit testing or
 * recomputing the intercepts.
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

class LineByPointSlopeForm(geometryView: GeometryView) : ElementSchema(geometryView, 0x20204,
    R.string.id_elem_line_slope_point) {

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

        // The point uses number 9, while slope and intercepts reuse 7, 5 and 6 as in the other
        // line forms.
        val point = LinePointProperty(geometryView, 9)
        slots["Point"] = point
        val k = LinePointProperty(geometryView, 7)
        slots["LineSlopeK"] = k
        val a = LinePointProperty(geometryView, 5)
        slots["LineInterceptionA"] = a
        val b = LinePointProperty(geometryView, 6)
        slots["LineInterceptionB"] = b
        val pointGroup = ValueGroup(geometryView, 1)
        groups.add(pointGroup)
        val pointSlots = pointGroup.slots
        pointSlots.add(point)
        pointSlots.add(k)
        // The slope property object is added to both groups, so it appears next to the point and
        // also next to the intercepts derived from it.
        val intGroup = ValueGroup(geometryView, 0)
        groups.add(intGroup)
        val intSlots = intGroup.slots
        intSlots.add(k)
        intSlots.add(a)
        intSlots.add(b)
    }

    override fun setKey(key: String) {
        val pointValue = findSlot("Point").value
        val slopeK: Value = findSlot("LineSlopeK").value
        // The intercepts are not checked, because LineByPointSlopeHandler.updateInterceptions
        // writes them from the point and slope.
        dirty = pointValue.isValid() && slopeK.isValid()
        super.setKey(key)
    }
}
