/*
 * Checks PolygonMeasures on a right triangle with legs 4 and 3: area in both windings, perimeter,
 * the -Double.MAX_VALUE both measures give for fewer than three points, and which points the
 * containment test counts as hits.
 */
package geometry.lines

import com.briravo.eflib.math.structure.PointD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** CS3: the measures that polygons show (area, perimeter) and their hit test. */
class PolygonMeasuresTest {

    private val triangle = listOf(PointD(0.0, 0.0), PointD(4.0, 0.0), PointD(4.0, 3.0))

    @Test
    fun areaAndPerimeterOfARightTriangleEitherWinding() {
        // Legs 4 and 3 give 4 × 3 / 2 = 6, and the reversed list gives the same, so the area has
        // no sign from winding.
        assertEquals(6.0, PolygonMeasures.polygonArea(triangle), 1e-12)
        assertEquals(6.0, PolygonMeasures.polygonArea(triangle.reversed()), 1e-12)
        // The sides 4, 3 and a hypotenuse of 5 sum to 12.
        assertEquals(12.0, PolygonMeasures.perimeter(triangle), 1e-12)
    }

    @Test
    fun fewerThanThreePointsHaveNoMeasure() {
        val segment = triangle.take(2)
        assertEquals(-Double.MAX_VALUE, PolygonMeasures.polygonArea(segment), 0.0)
        assertEquals(-Double.MAX_VALUE, PolygonMeasures.perimeter(segment), 0.0)
        assertFalse(PolygonMeasures.containsPoint(PointD(1.0, 0.0), segment))
    }

    @Test
    fun pointsInsideAndOnTheEdgeHitAndOutsideMisses() {
        assertTrue(PolygonMeasures.containsPoint(PointD(3.0, 1.0), triangle))
        // (2, 0) lies on the bottom edge and still counts as a hit.
        assertTrue(PolygonMeasures.containsPoint(PointD(2.0, 0.0), triangle))
        // The hypotenuse runs along y = 0.75x, so at x = 1 the triangle ends at y = 0.75 and (1,
        // 2) lies above it.
        assertFalse(PolygonMeasures.containsPoint(PointD(1.0, 2.0), triangle))
        assertFalse(PolygonMeasures.containsPoint(PointD(5.0, 1.0), triangle))
    }
}
