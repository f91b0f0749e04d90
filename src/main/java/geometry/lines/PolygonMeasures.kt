/*
 * Measures a polygon given as ordered vertices and treated as closed: area, perimeter, the point
 * at a length along the outline, and containment. Area and perimeter return -Double.MAX_VALUE
 * below three vertices, and containsPoint then returns false.
 */
package geometry.lines

import app.geometry.GeometryUtils
import com.briravo.eflib.math.structure.PointD
import java.util.ArrayList
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.hypot
import kotlin.math.sin

public object PolygonMeasures {
   public fun polygonArea(list: List<PointD>): Double {
      val size: Int = list.size
      // Sums a fan of triangles from the first vertex, each half the signed cross product of its
      // two vectors, then takes abs; the unit square (0,0), (1,0), (1,1), (0,1) gives -0.5 twice,
      // area 1.
      if (2 < size) {
         val first: PointD = list[0]
         var previous = 1
         var area = 0.0
         var i = 2

         while (i < size) {
            val item: PointD = list[previous]
            val next: PointD = list[i]
            area += ((item.y - first.y) * (next.x - first.x) - (next.y - first.y) * (item.x - first.x)) * 0.5
            previous = i
            i++
         }

         return abs(area)
      } else {
         return -Double.MAX_VALUE
      }
   }

   public fun perimeter(list: List<PointD>): Double {
      val size: Int = list.size
      if (2 < size) {
         // Starting from the last vertex counts the closing edge first; the unit square gives 4.
         var last: PointD = list[size - 1]
         var perimeter = 0.0
         var i = 0

         while (i < size) {
            val current: PointD = list[i]
            perimeter += hypot(current.x - last.x, current.y - last.y)
            last = current
            i++
         }

         return perimeter
      } else {
         return -Double.MAX_VALUE
      }
   }

   /** Point at the given length along the closed outline. */
   public fun pointAtLength(d: Double, list: ArrayList<PointD>): PointD {
      val size: Int = list.size
      var traveled = 0.0
      var i = 0
      var j = 1

      // On the unit square, d = 1.5 passes the first edge (total 1) and lands 0.5 along the edge
      // from (1, 0) to (1, 1); a d not reached on the open path is measured along the closing edge
      // from the last vertex.
      while (j < size) {
         val first: PointD = list[i]
         val item: PointD = list[j]
         val next: Double = hypot(item.x - first.x, item.y - first.y) + traveled
         if (d < next) {
            val remaining: Double = d - traveled
            val angle: Double = GeometryUtils.angle(first, item.x, item.y - first.y)
            return PointD(cos(angle) * remaining + first.x, sin(angle) * remaining + first.y)
         }

         i = j
         j++
         traveled = next
      }

      val remaining: Double = d - traveled
      val start: PointD = list[size - 1]
      val end: PointD = list[0]
      val angle: Double = GeometryUtils.angle(start, end.x, end.y - start.y)
      return PointD(cos(angle) * remaining + start.x, sin(angle) * remaining + start.y)
   }

   public fun containsPoint(pt: PointD, points: List<PointD>): Boolean {
      val size: Int = points.size
      var count = 0
      if (2 < size) {
         var index1 = size - 1

         for (index2 in 0 until size) {
            val p10: PointD = points[index1]
            val p11: PointD = points[index2]
            val x0 = minOf(p10.x, p11.x)
            val x1 = maxOf(p10.x, p11.x)
            val y0 = minOf(p10.y, p11.y)
            val y1 = maxOf(p10.y, p11.y)
            var r = 0
            // Casts a ray toward +x, skipping edges outside the point's y span or wholly left of
            // it; r = -1 means the point is on the edge, so a horizontal edge at its height or a
            // crossing at pt.x returns true.
            if (!(pt.y < y0) && !(y1 < pt.y) && !(x1 < pt.x)) {
               // a negative result means the point lies on this edge
               r = -1
               if (DoubleUtil.approxEquals(pt.y, y0) && DoubleUtil.approxEquals(y0, y1)) {
                  if (!DoubleUtil.inRange(pt.x, x0, x1)) {
                     r = 0
                  }
               } else {
                  val intersectX = p10.x + (p11.x - p10.x) * (pt.y - p10.y) / (p11.y - p10.y)
                  if (!(intersectX < pt.x)) {
                     if (!DoubleUtil.approxEquals(intersectX, pt.x)) {
                        // Crossings at the edge's smaller y, y0, are not counted, so a vertex the
                        // outline passes straight through adds one crossing, not two.
                        r = if (DoubleUtil.approxEquals(y0, pt.y)) {
                           0
                        } else {
                           1
                        }
                     }
                  } else {
                     r = 0
                  }
               }
            }

            if (r < 0) {
               return true
            }

            count += r
            index1 = index2
         }
      }

      // Odd means inside: square (0,0)-(2,2) with point (1,1) is crossed only by its right edge.
      return if (count % 2 == 1) true else false
   }
}
