package app.geometry.triangle

import app.element.ElementInteraction
import app.geometry.GeometryUtils
import app.util2.GeometryMath
import app.polygon.PolygonController
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import geometry.lines.PolygonMeasures

/**
 * A class to handle all GeometryView events on an isosceles right triangle.
 *
 */
class IsoscelesRightTriangleHandler(val geometryView: GeometryView, val isoscelesRightTriangle: PolygonController) : ElementInteraction {

   /**
    * Recompute the other vertices, the area and the perimeter from the bottom center and the first vertex.
    *
    * @param key The key of the changed value.
    */
   fun updateDerivedVertices(key: String) {
      // The cast fails unless the controller holds an IsoscelesRightTriangleTool.
      val element = isoscelesRightTriangle.element as IsoscelesRightTriangleTool
      // Nothing is derived while the center and first vertex are invalid or equal, so the stored
      // vertices keep their last values.
      if (element.dirty) {
         val ptbc = element.findSlot("PolygonBottomCenter").value
         val pt1 = element.findSlot("PolygonVertex1").value
         val center = ptbc.point
         val start = pt1.point
         /* The other vertices are the first one rotated by +/- 90 degrees around the bottom center */
         val vertex2 = GeometryMath.rotatePoint(1.5707963267948966, start, center)
         // Rotating the first vertex by +90 and -90 degrees about the bottom center makes the two
         // other vertices equidistant from it. For example, center (0,0) and start (1,0) give
         // (0,1) and (0,-1); the right angle sits at the start vertex.
         val vertex3 = GeometryMath.rotatePoint(-1.5707963267948966, start, center)
         element.findSlot("PolygonVertex2").value.setValue(vertex2)
         element.findSlot("PolygonVertex3").value.setValue(vertex3)
         val vertices = listOf(start, vertex2, vertex3)
         // Area and perimeter use the freshly computed vertices rather than the stored slot
         // values, so they match this update.
         element.findSlot("DoubleArea").value.setValue(PolygonMeasures.polygonArea(vertices))
         element.findSlot("DoublePerimeter").value.setValue(PolygonMeasures.perimeter(vertices))
      }
   }

   /**
    * Is the PointD near an edge of the triangle?
    *
    * @param ptClient The point relative to the client window.
    * @param tolerance The tolerance.
    * @return true, if it near an edge.
    */
   override fun hitTest(ptClient: PointD, tolerance: Double): Boolean {
      val element = isoscelesRightTriangle.element as IsoscelesRightTriangleTool
      // An element that is not dirty never reports a hit on an edge.
      if (element.dirty) {
         val axesManager = geometryView.axesManager
         val pt1 = element.findSlot("PolygonVertex1").value
         val pt2 = element.findSlot("PolygonVertex2").value
         val pt3 = element.findSlot("PolygonVertex3").value
         val vertices = listOf(pt1.point, pt2.point, pt3.point)
         val ptAxes = axesManager.toAxes(ptClient)
         // The tolerance is converted to an axes length so that it is compared in the same units
         // as the distance.
         val toler = axesManager.axesStrategy.lengthToAxes(tolerance)
         val cnt = vertices.size
         if (2 < cnt) {
            // j starts at the last vertex, so the closing edge from vertex 3 back to vertex 1 is
            // tested first.
            var j = cnt - 1
            for (i in 0 until cnt) {
               if (GeometryMath.distanceToSegment(ptAxes, vertices[j], vertices[i]) < toler) {
                  return true
               }
               j = i
            }
         }
      }
      return false
   }

   /**
    * Is the PointD inside the triangle?
    *
    * @param ptClient The point relative to the client window.
    * @param tolerance The tolerance.
    * @return true, if is inside
    */
   override fun containsPoint(ptClient: PointD, tolerance: Double): Boolean {
      val element = isoscelesRightTriangle.element as IsoscelesRightTriangleTool
      if (element.dirty) {
         // Interior hits count only when flag 16 is set; otherwise only edges can be hit.
         if (isoscelesRightTriangle.flags.hasFlag(16)) {
            val axesManager = geometryView.axesManager
            val pt1 = element.findSlot("PolygonVertex1").value
            val pt2 = element.findSlot("PolygonVertex2").value
            val pt3 = element.findSlot("PolygonVertex3").value
            val vertices = listOf(pt1.point, pt2.point, pt3.point)
            return PolygonMeasures.containsPoint(axesManager.toAxes(ptClient), vertices)
         }
      }
      return false
   }

   /**
    * Rotate the triangle around a point.
    *
    * @param pt The axes coordinates of the center of rotation.
    * @param angle The angle to rotate.
    */
   override fun drag(pt: PointD, angle: Double) {
      val element = isoscelesRightTriangle.element as IsoscelesRightTriangleTool
      // Updates are disabled while the defining points move, and refresh is called once both have
      // changed.
      element.enabled = false
      val ptbc = element.findSlot("PolygonBottomCenter").value
      GeometryUtils.dragValue(ptbc, pt, angle)
      val pt1 = element.findSlot("PolygonVertex1").value
      // Only the bottom center and the first vertex are rotated, because vertices 2 and 3 are
      // derived from them when the element refreshes.
      pt1.setValue(GeometryMath.rotatePoint(angle, pt1.point, pt))
      element.refresh()
   }

   /**
    * Move the triangle by an offset.
    *
    * @param offsetAxes The offset to apply between mouse positions.
    */
   override fun translate(offsetAxes: SizeD) {
      val element = isoscelesRightTriangle.element as IsoscelesRightTriangleTool
      // Only the two defining points are moved; the derived vertices follow when the element
      // refreshes.
      element.enabled = false

      val ptbc = element.findSlot("PolygonBottomCenter").value
      val pt = ptbc.point
      GeometryUtils.setCoords(pt.x + offsetAxes.width, pt.y + offsetAxes.height, ptbc)
      val pt1 = element.findSlot("PolygonVertex1").value
      val startPtd = pt1.point
      GeometryUtils.setCoords(startPtd.x + offsetAxes.width, startPtd.y + offsetAxes.height, pt1)
      element.refresh()
   }
}
