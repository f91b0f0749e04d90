/*
 * Holds five handle points and derives from them a size, an angle, a center shift and a scale
 * factor for the edit handles. Each method reads the current point values, so its result changes
 * whenever the points move.
 */
package app.collections

import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.math.structure.SizeD
import app.geometry.GeometryUtils
import java.util.LinkedList
import kotlin.math.abs
import kotlin.math.atan2

class HandleGeometry {
    val points = LinkedList<PointD?>()
    val ptOrigin = PointD.empty()
    val ptAngleB = PointD.empty()
    val ptCorner = PointD.empty()
    val ptAngleC = PointD.empty()
    val ptAngleA = PointD.empty()

    fun diagonalSize(): SizeD {
        return SizeD(ptCorner.x - ptAngleB.x, ptCorner.y - ptAngleB.y)
    }

    fun computeAngle(): Double {
        // atan2 gives the direction from B to A in radians; the result is the angle toward C minus
        // this direction.
        val referenceAngle = atan2(ptAngleA.y - ptAngleB.y, ptAngleA.x - ptAngleB.x)
        val endAngle = GeometryUtils.angleToPoint(ptAngleB, ptAngleC.x, ptAngleC.y - ptAngleB.y)
        return endAngle - referenceAngle
    }

    fun centerOffset(): SizeD {
        // Midpoint of corner and A minus midpoint of B and C. Corner (4, 0), A (0, 4), B (0, 0)
        // and C (2, 0) give (2, 2) minus (1, 0), which is (1, 2).
        val diffX = (ptCorner.x + ptAngleA.x) * 0.5 - (ptAngleB.x + ptAngleC.x) * 0.5
        val diffY = (ptCorner.y + ptAngleA.y) * 0.5 - (ptAngleB.y + ptAngleC.y) * 0.5
        return SizeD(diffX, diffY)
    }

    fun computeScale(): Double {
        val xAxisLeft = GeometryUtils.crossingAt(ptAngleC, ptAngleB.y, ptAngleB.x - ptAngleC.x)
        val xAxisRight = GeometryUtils.crossingAt(ptAngleA, ptCorner.y, ptCorner.x - ptAngleA.x)
        // The ratio is used only when the two crossings are more than 100 apart: 50 and 200 give
        // 4.0, while 50 and 120 give 1.0.
        return if (100.0 < abs(xAxisRight - xAxisLeft)) {
            xAxisRight / xAxisLeft
        } else {
            1.0
        }
    }

    fun isNearlyAligned(): Boolean {
        val diffX = ptCorner.x - ptAngleB.x
        val diffY = ptCorner.y - ptAngleB.y
        // The differences are signed, so any negative difference also counts as under 10.
        return diffX < 10.0 && diffY < 10.0
    }
}
