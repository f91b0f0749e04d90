package geometry.construction

import app.element.GeometryElement
import com.briravo.easygeom.PainterDriver
import com.briravo.easygeom.R
import com.briravo.eflib.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "assemble" construction tools (GT group): reached from the painter menu, built at once from the selected elements, undoable. */
@RunWith(RobolectricTestRunner::class)
class AssembleTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    // selects the elements, clicks the menu item under its header; returns what it added
    private fun assemble(p: PainterDriver, header: Int, item: Int, vararg selection: GeometryElement): List<GeometryElement> {
        // The keys are taken before the selection, so added() returns only what the tool created.
        val before = p.store.keyMap.keys.toSet()
        p.select(*selection)
        assertTrue(p.menu(header, item))
        return p.added(before)
    }

    private fun double(e: GeometryElement, key: String) = e.element.findSlot(key).value.toDouble()

    // GT1, GT2: free points by the menu's item and a tap, at (-4, -2) and (0, -2); their midpoint (-2, -2); undo takes it away
    @Test
    fun midpointOfTwoPoints() {
        val p = PainterDriver()
        // the origin to the middle of the 1080 x 1500 canvas, 100 px a unit
        p.menu(R.id.axes_dynamic_menu, R.id.reset_axes)
        val (a, b) = listOf(140f, 540f).map {
            assertTrue(p.menu(R.id.point_paint))
            // With the origin at (540, 750) and 100 px a unit, x = 140 and 540 give -4 and 0, and
            // y = 950 gives -2, as screen y grows downward.
            p.tap(it, 950f)
            p.store.getFirstSelected()!!
        }
        assertEquals(listOf(-4.0 to -2.0, 0.0 to -2.0), listOf(a, b).map { p.coordinate(it).let { c -> c.x to c.y } })
        val mid = p.coordinate(assemble(p, R.id.point_menu, R.id.static_point_center, a, b).single())
        assertEquals(-2.0, mid.x, 1e-9)
        assertEquals(-2.0, mid.y, 1e-9)
        p.run("action undo")
        // Undo removes only the midpoint; the two free points stay.
        assertEquals(2, p.store.keyMap.size)
    }

    // GT3: a segment through the centre of a circle crosses it at both ends of a diameter
    @Test
    fun crossPointsOfSegmentAndCircle() {
        val p = PainterDriver()
        val segment = p.segment(100f, 1200f, 900f, 1200f)
        p.run("paint circle_by_center_point")
        p.tap(500f, 1200f)
        p.next()
        p.tap(700f, 1200f)
        val circle = p.store.keyMap.values.last { it.element.categoryBits == 131072 }
        val center = circle.element.findSlot("CircleCenter").value.toPoint()
        val r = double(circle, "CircleRadius")
        // Only elements with a coordinate slot are kept as points, since the tool may add other
        // elements too.
        val crossings = assemble(p, R.id.point_menu, R.id.static_point_cross, segment, circle).filter { it.element.slots.containsKey("PointCoordinate") }
        // The segment is horizontal through the centre, so the crossings lie r to each side of it.
        assertEquals(listOf(center.x - r, center.x + r), crossings.map { p.coordinate(it).x }.sorted())
        crossings.forEach { assertEquals(center.y, p.coordinate(it).y, 1e-9) }
    }

    // GT3: two lines cross; what the tool adds bears the crossing element's own name, no other tool's
    @Test
    fun crossPointOfTwoLinesIsNamedCrossing() {
        val p = PainterDriver()
        val lines = listOf(1200f to 1200f, 1000f to 1400f).map { (y1, y2) ->
            p.run("paint line_by_points")
            p.fill(100f to y1, 900f to y2)
            p.store.keyMap.values.last { it.element.categoryBits == 131072 }
        }
        val names = assemble(p, R.id.point_menu, R.id.static_point_cross, *lines.toTypedArray()).map { it.element.typeName }
        assertEquals(setOf("交点"), names.toSet())
    }

    // GT5, GT14, GT15: foot of the perpendicular, parallel and perpendicular lines through a point to a slanted segment
    @Test
    fun projectionParallelAndPerpendicular() {
        val p = PainterDriver()
        val segment = p.segment(100f, 1300f, 900f, 900f)
        val c = p.point(300f, 300f)
        val k = double(segment, "LineSlopeK")
        val b = double(segment, "LineInterceptionB")
        val foot = p.coordinate(assemble(p, R.id.point_menu, R.id.static_point_projection, c, segment).single())
        // The foot satisfies y = kx + b, so it lies on the segment's line.
        assertEquals(k * foot.x + b, foot.y, 1e-9)
        val pc = p.coordinate(c)
        // The slopes of CF and the segment multiply to -1, so the two are perpendicular.
        assertEquals(-1.0, (foot.y - pc.y) / (foot.x - pc.x) * k, 1e-9)
        val parallel = assemble(p, R.id.geometry_static_menu, R.id.static_parallel_line, c, segment).single()
        assertEquals(k, double(parallel, "LineSlopeK"), 1e-9)
        // The parallel line has the same slope and passes through C.
        assertEquals(pc.y, k * pc.x + double(parallel, "LineInterceptionB"), 1e-9)
        val perpendicular = assemble(p, R.id.geometry_static_menu, R.id.static_perpendicular_line, c, segment).single()
        assertEquals(-1.0, k * double(perpendicular, "LineSlopeK"), 1e-9)
    }

    // GT7: three points on one line have no circumscribed circle
    @Test
    fun noCircumscribedCircleOfCollinearPoints() {
        val p = PainterDriver()
        val points = listOf(300f, 500f, 700f).map { p.point(it, 400f) }
        val circle = assemble(p, R.id.circle_menu, R.id.dynamic_circle_circumscribed, *points.toTypedArray()).single()
        // The tool still adds an element for collinear points, but leaves it not dirty.
        assertFalse(circle.element.dirty)
    }

    // GT6, GT7, GT16, GT24: circumcentre and circumscribed circle, incentre, and the bisector from a vertex through the incentre
    @Test
    fun centresCircleAndBisectorOfThreePoints() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        val c = p.point(500f, 900f)
        val o = p.coordinate(assemble(p, R.id.point_menu, R.id.dynamic_point_circumscribed, a, b, c).single())
        val corners = listOf(a, b, c).map { p.coordinate(it) }
        val radii = corners.map { Math.hypot(it.x - o.x, it.y - o.y) }
        assertEquals(radii[0], radii[1], 1e-9)
        assertEquals(radii[0], radii[2], 1e-9)
        val circle = assemble(p, R.id.circle_menu, R.id.dynamic_circle_circumscribed, a, b, c).single()
        // PointD equality is exact here, so the circle must reuse the circumcentre just computed.
        assertEquals(o, circle.element.findSlot("CircleCenter").value.toPoint())
        assertEquals(radii[0], double(circle, "CircleRadius"), 1e-9)
        val i = p.coordinate(assemble(p, R.id.point_menu, R.id.dynamic_point_inscribed, a, b, c).single())
        val bisector = assemble(p, R.id.geometry_static_menu, R.id.static_bisector, a, b, c).single()
        val k = double(bisector, "LineSlopeK")
        val start = bisector.element.findSlot("PointStart").value.toPoint()
        // The bisector starts at a vertex and its slope matches the line to the incentre.
        assertEquals(k, (i.y - start.y) / (i.x - start.x), 1e-9)
    }
}
