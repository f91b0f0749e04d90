/*
 * Sets dirty only when all three vertex points are valid and pairwise unequal, then defers to the
 * base setKey.
 */
package app.geometry.triangle

import app.element2.ElementSchema
import com.briravo.easygeom.ui.view.GeometryView

class TriangleValidityTool(view: GeometryView, id: Int, defaultStyle: Int) : ElementSchema(view, id, defaultStyle) {

   override fun setKey(key: String) {
      /* Valid when there are at least three valid, pairwise distinct vertices */
      val pt1 = findSlot("PolygonVertex1").value.point
      val pt2 = findSlot("PolygonVertex2").value.point
      val pt3 = findSlot("PolygonVertex3").value.point
      val pointList = listOf(pt1, pt2, pt3)
      // The nested ranges check the pairs (0,1), (0,2) and (1,2) with PointD's ==, not
      // DoubleUtil.pointsEqual.
      dirty =
          pointList.size >= 3 && pointList.all { ptD -> ptD.isValid() } &&
              (0 until pointList.size - 1).none { i -> (i + 1 until pointList.size).any { k -> pointList[i] == pointList[k] } }
      super.setKey(key)
   }
}
