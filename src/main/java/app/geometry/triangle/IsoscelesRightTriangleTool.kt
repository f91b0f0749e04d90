package app.geometry.triangle

import app.element2.ElementSchema
import app.geometry.GeometryUtils
import app.geometry.field.LinePointProperty
import app.geometry.field.ShapeProperty
import app.geometry.group.ValueGroup
import app.profile.ProfileBundle
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.App
import geometry.lines.DoubleUtil

class IsoscelesRightTriangleTool(geometryView: GeometryView) : ElementSchema(geometryView, 132610, 2131952217) {

   init {
      // Without a profile bundle, a bundle built from null is used, so this line never yields
      // null.
      val bundle = App.instance.profile?.getBundle(ProfileBundle::class) ?: ProfileBundle(null)

      /* Ensure that the "ElementFlags" field exists. */
      val shape = ShapeProperty(geometryView, 21)
      val flagSlot = GeometryUtils.addShapeProperty(slots, "ElementFlags", shape, geometryView)

      /* Ensure that the "ElementLabel" field exists. */
      val labelSlot = GeometryUtils.addLabelProperty(slots, "ElementLabel", flagSlot, geometryView)

      /* Ensure that the "StrokeColor" field exists. */
      val colorSlot = GeometryUtils.addColorProperty(slots, "StrokeColor", labelSlot, geometryView)

      /* Ensure that the "StrokeStyle" field exists. */
      val strokeSlot = GeometryUtils.addStyleProperty(slots, "StrokeStyle", colorSlot, geometryView)

      /* Ensure that the "StrokeWidth" field exists. */
      slots["StrokeWidth"] = strokeSlot
      val triangle = LinePointProperty(geometryView, "InteriorColor", R.string.triangle_tool, 0)
      slots["InteriorColor"] = triangle

      val startSlot = LinePointProperty(geometryView, 15)
      // PolygonBottomCenter and PolygonVertex1 are the inputs; vertices 2 and 3, the area and the
      // perimeter are derived from them.
      slots["PolygonBottomCenter"] = startSlot
      val vertex1 = LinePointProperty(geometryView, "1", 18)
      // Each vertex slot is added after the previous one, which keeps vertices 1, 2 and 3 in
      // order.
      val vertex2 = GeometryUtils.addVertexSlot(slots, vertex1.key, vertex1, geometryView, "2")
      val vertex3 = GeometryUtils.addVertexSlot(slots, vertex2.key, vertex2, geometryView, "3")
      slots[vertex3.key] = vertex3
      val areaField = ShapeProperty(geometryView, 17)
      val areaSlot = GeometryUtils.addAreaProperty(slots, "DoubleArea", areaField, geometryView)
      val perimeterValueGroup = GeometryUtils.addValueGroup(slots, "DoublePerimeter", areaSlot, geometryView)
      groups.add(perimeterValueGroup)
      // This group holds the two defining points, the bottom center and the first vertex.
      perimeterValueGroup.slots.add(startSlot)
      perimeterValueGroup.slots.add(vertex1)
      val vertexValueGroup = ValueGroup(geometryView, 2)
      groups.add(vertexValueGroup)
      vertexValueGroup.slots.add(vertex1)
      vertexValueGroup.slots.add(vertex2)
      vertexValueGroup.slots.add(vertex3)
      val areaValueGroup = ValueGroup(geometryView, 0)
      groups.add(areaValueGroup)
      areaValueGroup.slots.add(areaField)
      areaValueGroup.slots.add(areaSlot)
   }

   /**
    * Handle a key value property changing in the ValueGroup.
    *
    * @param key The key of the changed value.
    */
   override fun setKey(key: String) {
      /* Valid when the bottom center and the first vertex are valid, distinct points */
      val center = findSlot("PolygonBottomCenter").value.point
      val start = findSlot("PolygonVertex1").value.point
      // A center equal to the first vertex leaves the element not dirty, which stops the derived
      // values from being recomputed.
      dirty = if (center.isValid() && start.isValid()) {
         !DoubleUtil.pointsEqual(center, start)
      }
      else
      {
         false
      }

      // The dirty flag is set before the base call so that the handlers it triggers see the
      // current state.
      super.setKey(key)
   }


}
