package app.geometry.triangle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView
import geometry.lines.DoubleUtil

class NonDegenerateTriangle(view: GeometryView, id: Int, defaultStyle: Int) : ElementSchema(view, id, defaultStyle) {

   override fun setKey(key: String) {
      /* Valid when the bottom center and the first vertex are valid, distinct points */
      val center = findSlot("PolygonBottomCenter").value.point
      val start = findSlot("PolygonVertex1").value.point
      // A bottom center equal to the first vertex would collapse the triangle to a point, so that
      // case counts as not dirty.
      dirty = if (center.isValid() && start.isValid()) {
         !DoubleUtil.pointsEqual(center, start)
      }
      else {
         false
      }

      // The dirty flag is set before the base call so that anything the base call triggers sees
      // the updated state.
      super.setKey(key)
   }
}
