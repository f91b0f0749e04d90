package geometry.construction

import app.element.GeometryElement
import com.briravo.easygeom.PainterDriver
import com.briravo.eflib.App
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The "assemble" construction tools (GT group): built at once from the selected elements, undoable. */
@RunWith(RobolectricTestRunner::class)
class AssembleTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun assemble(p: PainterDriver, command: String, vararg selection: GeometryElement): List<GeometryElement> {
        val before = p.store.keyMap.keys.toSet()
        p.select(*selection)
        p.run("assemble $command")
        return p.added(before)
    }

    private fun double(e: GeometryElement, key: String) = e.element.findSlot(key).value.toDouble()

    // GT2: the midpoint of two selected points; one point is not enough; undo takes the midpoint away
    @Test
    fun midpointOfTwoPoints() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        assertEquals(emptyList<GeometryElement>(), assemble(p, "center_point", a))
        val mid = assemble(p, "center_point", a, b).single()
        val ca = p.coordinate(a)
        val cb = p.coordinate(b)
        assertEquals((ca.x + cb.x) / 2, p.coordinate(mid).x, 1e-9)
        assertEquals((ca.y + cb.y) / 2, p.coordinate(mid).y, 1e-9)
        p.run("action undo")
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
        val crossings = assemble(p, "cross_point", segment, circle).filter { it.element.slots.containsKey("PointCoordinate") }
        assertEquals(listOf(center.x - r, center.x + r), crossings.map { p.coordinate(it).x }.sorted())
        crossings.forEach { assertEquals(center.y, p.coordinate(it).y, 1e-9) }
    }

    // GT5, GT14, GT15: foot of the perpendicular, parallel and perpendicular lines through a point to a slanted segment
    @Test
    fun projectionParallelAndPerpendicular() {
        val p = PainterDriver()
        val segment = p.segment(100f, 1300f, 900f, 900f)
        val c = p.point(300f, 300f)
        val k = double(segment, "LineSlopeK")
        val b = double(segment, "LineInterceptionB")
        val foot = p.coordinate(assemble(p, "projection_point", c, segment).single())
        assertEquals(k * foot.x + b, foot.y, 1e-9)
        val pc = p.coordinate(c)
        assertEquals(-1.0, (foot.y - pc.y) / (foot.x - pc.x) * k, 1e-9)
        val parallel = assemble(p, "parallel_line", c, segment).single()
        assertEquals(k, double(parallel, "LineSlopeK"), 1e-9)
        assertEquals(pc.y, k * pc.x + double(parallel, "LineInterceptionB"), 1e-9)
        val perpendicular = assemble(p, "vertical_line", c, segment).single()
        assertEquals(-1.0, k * double(perpendicular, "LineSlopeK"), 1e-9)
    }

    // GT6, GT7, GT16, GT24: circumcentre and circumscribed circle, incentre, and the bisector from a vertex through the incentre
    @Test
    fun centresCircleAndBisectorOfThreePoints() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        val c = p.point(500f, 900f)
        val o = p.coordinate(assemble(p, "circumscribed_center", a, b, c).single())
        val corners = listOf(a, b, c).map { p.coordinate(it) }
        val radii = corners.map { Math.hypot(it.x - o.x, it.y - o.y) }
        assertEquals(radii[0], radii[1], 1e-9)
        assertEquals(radii[0], radii[2], 1e-9)
        val circle = assemble(p, "circumscribed_circle", a, b, c).single()
        assertEquals(o, circle.element.findSlot("CircleCenter").value.toPoint())
        assertEquals(radii[0], double(circle, "CircleRadius"), 1e-9)
        val i = p.coordinate(assemble(p, "inscribed_center", a, b, c).single())
        val bisector = assemble(p, "bisector", a, b, c).single()
        val k = double(bisector, "LineSlopeK")
        val start = bisector.element.findSlot("PointStart").value.toPoint()
        assertEquals(k, (i.y - start.y) / (i.x - start.x), 1e-9)
    }
}
