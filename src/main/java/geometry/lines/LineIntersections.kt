/*
 * Intersections for lines stored as slope k and intercept b, where an infinite k marks a vertical
 * line whose x is held in a: line with line, line with circle, and line with the sides of a
 * rectangle. Equality, zero and range tests use DoubleUtil tolerances, and addUniquePoint drops
 * near-equal hits.
 */
package geometry.lines

import app.util2.GeometryMath
import app.geometry.GeometryUtils
import com.briravo.eflib.math.structure.LineD
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.RectD
import java.util.ArrayList
import kotlin.math.atan
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

public object LineIntersections {
   /** Adds the point unless an equal point is already in the list. */
   public fun addUniquePoint(list: ArrayList<PointD>, point: PointD) {
      for (item in list) {
         if (DoubleUtil.pointsEqual(point, item)) {
            return
         }
      }
      list.add(point)
   }

   public fun crossLines(line: LineD, line2: LineD): PointD {
      val k = line.k
      val a = line.a
      val b = line.b
      val k2 = line2.k
      val a2 = line2.a
      val b2 = line2.b
      val empty = PointD.empty()
      // Near-equal slopes count as parallel, and the PointD.empty() result comes back without its
      // coordinates assigned; a vertical line fixes x at its a. For y = 2x + 1 and y = -x + 4, x =
      // (4 - 1) / (2 + 1) = 1 and y = 3.
      if (!DoubleUtil.approxEquals(k, k2)) {
         if (k == Double.POSITIVE_INFINITY || k == Double.NEGATIVE_INFINITY) {
            empty.x = a
            empty.y = k2 * a + b2
         } else if (k2 == Double.POSITIVE_INFINITY || k2 == Double.NEGATIVE_INFINITY) {
            empty.x = a2
            empty.y = k * a2 + b
         } else {
            empty.x = (b2 - b) / (k - k2)
            empty.y = empty.x * k + b
         }
      }

      return empty
   }

   public fun crossLineCircle(line: LineD, center: PointD, radius: Double): List<PointD> {
      val k: Double = line.k
      // foot of the perpendicular from the center to the line
      val foot: PointD = GeometryMath.perpendicularFoot(center, k, line.a, line.b)
      val dx: Double = center.x - foot.x
      val distance: Double = GeometryUtils.distance(foot, center.y, dx)
      // Tangency is tested first, so a distance close to the radius yields the foot alone, and a
      // line through the center is handled before the chord branch divides by distance.
      return if (DoubleUtil.approxEquals(distance, radius)) {
         listOf(foot)
      } else if (DoubleUtil.isZero(distance)) {
         if (DoubleUtil.isZero(k)) {
            listOf(
               PointD(center.x - radius, center.y),
               PointD(center.x + radius, center.y)
            )
         } else if (k == Double.POSITIVE_INFINITY || k == Double.NEGATIVE_INFINITY) {
            listOf(
               PointD(center.x, center.y - radius),
               PointD(center.x, center.y + radius)
            )
         } else {
            // Points lie one radius from the center along the line; slope 1 with radius √2 gives
            // center ± (1, 1).
            val angle: Double = atan(k)
            val n: Double = cos(angle) * radius
            val n2: Double = sin(angle) * radius
            listOf(
               PointD(center.x + n, center.y + n2),
               PointD(center.x - n, center.y - n2)
            )
         }
      } else if (distance < radius) {
         // Steps the half chord both ways from the foot, perpendicular to the center-to-foot
         // vector: center (0, 0), radius 5 and line y = 3 give foot (0, 3), distance 3, half chord
         // 4, points (-4, 3) and (4, 3).
         val halfChord: Double = sqrt(radius * radius - distance * distance)
         val footDx: Double = foot.x - center.x
         val n3: Double = (foot.y - center.y) * halfChord / distance
         val n4: Double = halfChord * footDx / distance
         listOf(
            PointD(foot.x - n3, foot.y + n4),
            PointD(foot.x + n3, foot.y - n4)
         )
      } else {
         emptyList()
      }
   }

   public fun intersectRectLine(rectD: RectD, line: LineD): List<PointD> {
      val k: Double = line.k
      val a: Double = line.a
      val b: Double = line.b
      return if (DoubleUtil.isZero(k) && DoubleUtil.inRange(b, rectD.top, rectD.bottom)) {
         listOf(PointD(rectD.left, b), PointD(rectD.right, b))
      } else if ((k == Double.POSITIVE_INFINITY || k == Double.NEGATIVE_INFINITY) && DoubleUtil.inRange(a, rectD.left, rectD.right)) {
         listOf(PointD(a, rectD.top), PointD(a, rectD.bottom))
      } else if (k == -Double.MAX_VALUE || b == -Double.MAX_VALUE) {
         emptyList()
      } else {
         // Tests the left, top, right and bottom sides in turn; for y = x in a 0-to-10 square,
         // left gives (0, 0), top repeats it and is dropped, right gives (10, 10) and bottom
         // repeats that.
         val arrayList: ArrayList<PointD> = ArrayList<PointD>(4)
         val n: Double = rectD.left * k + b
         if (DoubleUtil.inRange(n, rectD.top, rectD.bottom)) {
            arrayList.add(PointD(rectD.left, n))
         }

         val n2: Double = (rectD.top - b) / k
         if (DoubleUtil.inRange(n2, rectD.left, rectD.right)) {
            addUniquePoint(arrayList, PointD(n2, rectD.top))
         }

         val n3: Double = rectD.right * k + b
         if (DoubleUtil.inRange(n3, rectD.top, rectD.bottom)) {
            addUniquePoint(arrayList, PointD(rectD.right, n3))
         }

         val n4: Double = (rectD.bottom - b) / k
         if (DoubleUtil.inRange(n4, rectD.left, rectD.right)) {
            addUniquePoint(arrayList, PointD(n4, rectD.bottom))
         }

         arrayList
      }
   }
}
