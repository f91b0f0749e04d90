/*
 * Builds the slot registry and display groups for a triangle element, and recomputes its dirty
 * flag whenever its key is set. The constructor chains property slots: each GeometryUtils
 * registration takes the slot returned by the call before it. It then puts the vertex slots in one
 * group and the area slot pair in a ValueGroup. setKey reads the three PolygonVertex slots, and
 * the dirty flag it sets is what TriangleTool checks before measuring or hit-testing.
 */
package app.geometry.triangle

import app.element2.ElementSchema
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import app.geometry.GeometryUtils

class TriangleShape(view: GeometryView) : ElementSchema(view, 132613, R.string.collection_triangle) {
	init {
		
		val profile = App.instance.profile
		if (profile == null) {
			ProfileBundle(null)
		} else {
			profile.getBundle(ProfileBundle::class) ?: ProfileBundle(null)
		}
		
		val slotScrollView = ShapeProperty(view, 21)
		// Each register call below receives the slot returned by the call before it, so reordering
		// these lines changes what every later call is given.
		val slotPointerMode = GeometryUtils.registerScrollView(slots, "ElementFlags", slotScrollView, view)

		val slotPullView = GeometryUtils.registerPullView(slots, "ElementLabel", slotPointerMode, view)
		val slotTimerView = GeometryUtils.registerTimerView(slots, "StrokeColor", slotPullView, view)
		val slotDefaultView = GeometryUtils.registerDefaultView(slots, "StrokeStyle", slotTimerView, view)
		slots["StrokeWidth"] = slotDefaultView
		val slotBytemap = LinePointProperty(view, "InteriorColor", R.string.action_settings, 0)
		slots["InteriorColor"] = slotBytemap

		val slotLinePoint = LinePointProperty(view, "1", 18)
		// The vertex slots are chained: each registerDelayView call is passed the previous slot
		// and its key, and the last slot is then stored under its own key.
		val slotLinePoint2 = GeometryUtils.registerDelayView(slots, slotLinePoint.key, slotLinePoint, view, "2")
		val slotLinePoint3 = GeometryUtils.registerDelayView(slots, slotLinePoint2.key, slotLinePoint2, view, "3")
		slots[slotLinePoint3.key] = slotLinePoint3

		val parentShape = ShapeProperty(view, 17)
		val slotParentShape = GeometryUtils.registerTapView(slots, "DoubleArea", parentShape, view)
		val slotSlideView = GeometryUtils.registerSlideView(slots, "DoublePerimeter", slotParentShape, view)

		groups.add(slotSlideView)
		slotSlideView.slots.add(slotLinePoint)
		slotSlideView.slots.add(slotLinePoint2)
		slotSlideView.slots.add(slotLinePoint3)

		val group = ValueGroup(view, 0)
		groups.add(group)

		group.slots.add(parentShape)
		group.slots.add(slotParentShape)
	}

	override fun setKey(key: String) {
		val now = arrayOf(
			findSlot("PolygonVertex1").value.point,
			findSlot("PolygonVertex2").value.point,
			findSlot("PolygonVertex3").value.point
		)
		var list: List<PointD> = now.toList()

		// Usable only with three valid, pairwise distinct vertices.
		var isDirty = true
		if (list.size < 3) isDirty = false else {
			for (point in list) {
				if (!point.isValid()) {
					isDirty = false
					break
				}
			}

			if (isDirty) {
				val count = list.size
				// Compares every unordered pair once; for three vertices that is (0,1), (0,2),
				// (1,2), so vertices (0,0), (1,1), (0,0) fail at (0,2). The break leaves only the
				// inner loop, but the flag stays false.
				for (i in 0 until count - 1) {
					for (j in i + 1 until count) {
						if (list[i] == list[j]) {
							isDirty = false
							break
						}
					}
				}
			}
		}

		// Assigned before delegating, so dirty already holds the new result when super.setKey
		// runs.
		dirty = isDirty

		super.setKey(key)
	}
}
