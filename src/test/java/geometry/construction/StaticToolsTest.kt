package geometry.construction

import app.element.GeometryElement
import com.briravo.easygeom.PainterDriver
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The painter menu's "from selection" items (static_…, dynamic_…): built at once from the selected points and parameters. */
@RunWith(RobolectricTestRunner::class)
class StaticToolsTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * The driver is created on first use inside a test, after accept() has run. JUnit makes a new
     * instance per test, so no driver is shared between tests.
     */
    private val p by lazy { PainterDriver() }

    /**
     * last() is the new parameter only while keyMap iterates in insertion order.
     */
    private fun number(text: String): GeometryElement {
        p.run("paint param_double")
        p.edit(text)
        return p.store.keyMap.values.last()
    }

    private fun angle(degrees: String): GeometryElement {
        p.run("paint param_angle")
        p.edit(degrees)
        return p.store.keyMap.values.last()
    }

    private fun counting(n: String): GeometryElement {
        p.run("paint param_counting")
        p.edit(n)
        return p.store.keyMap.values.last()
    }

    // selects the elements, clicks the menu item under its header; returns the type names of what it added
    private fun build(header: Int, item: Int, vararg selection: GeometryElement): List<String> {
        // This snapshot lets added() return only what the menu item created.
        val before = p.store.keyMap.keys.toSet()
        p.select(*selection)
        // menu() gives false for a disabled item, so a selection that doesn't fit fails here.
        assertTrue(p.menu(header, item))
        // Sorted so that the order in which elements are created doesn't matter.
        return p.added(before).map { it.element.typeName }.sorted()
    }

    /**
     * Four fixed spots; points(n) always takes the first n of them, in this order.
     */
    private fun points(n: Int) = listOf(300f to 300f, 700f to 320f, 650f to 800f, 320f to 760f).take(n).map { p.point(it.first, it.second) }.toTypedArray()

    // GT9, GT17, GT28-GT32: lines, rays and triangles through selected points; a wrong count leaves the item disabled
    @Test
    fun linesRaysAndTrianglesFromPoints() {
        val (a, b, c) = points(3)
        p.select(a)
        // One point is too few for the regular triangle, so its item stays disabled.
        assertFalse(p.menu(R.id.triangle_menu, R.id.static_triangle_regular))
        assertEquals(listOf("直线（两点式）"), build(R.id.geometry_static_menu, R.id.static_line_point, a, b))
        assertEquals(listOf("射线（两点）"), build(R.id.geometry_static_menu, R.id.static_ray_p1_p2, a, b))
        // The filter drops the extra "自由点" elements that these builds add besides the shape.
        assertEquals(listOf("正三角形"), build(R.id.triangle_menu, R.id.static_triangle_regular, a, b).filter { it != "自由点" })
        assertEquals(listOf("等腰直角三角形"), build(R.id.triangle_menu, R.id.static_triangle_isosceles_right, a, b).filter { it != "自由点" })
        assertEquals(listOf("三角形"), build(R.id.triangle_menu, R.id.static_triangle_normal, a, b, c).filter { it != "自由点" })
        assertEquals(listOf("直角三角形"), build(R.id.triangle_menu, R.id.static_triangle_right, a, b, c).filter { it != "自由点" })
        assertEquals(listOf("等腰三角形"), build(R.id.triangle_menu, R.id.static_triangle_isosceles, a, b, c).filter { it != "自由点" })
    }

    // GT10-GT13, GT18: lines from a point and number parameters, a ray from a point and an angle parameter
    @Test
    fun linesAndRayFromParameters() {
        val a = p.point(300f, 300f)
        val one = number("1")
        val two = number("2")
        val three = number("-3")
        assertEquals(listOf("直线（点斜式）"), build(R.id.geometry_static_menu, R.id.static_line_k, a, two))
        assertEquals(listOf("直线（斜截式）"), build(R.id.geometry_static_menu, R.id.static_line_b, one, two))
        // y = 1x + 2
        val line = p.store.keyMap.values.last().element
        assertEquals(1.0, line.findSlot("LineSlopeK").value.toDouble(), 1e-9)
        assertEquals(2.0, line.findSlot("LineInterceptionB").value.toDouble(), 1e-9)
        assertEquals(listOf("直线（截距式）"), build(R.id.geometry_static_menu, R.id.static_line_xy, one, two))
        assertEquals(listOf("直线（一般式）"), build(R.id.geometry_static_menu, R.id.static_line_general, one, two, three))
        assertEquals(listOf("射线（点和倾斜角）"), build(R.id.geometry_static_menu, R.id.static_ray_p_k, a, angle("30")))
    }

    // GT19-GT23, GT25-GT27: circles and ellipses from selected points and parameters
    @Test
    fun circlesAndEllipsesFromSelection() {
        val (a, b, c) = points(3)
        val one = number("1")
        val two = number("2")
        val four = number("4")
        // Only the count is checked for this item, not the type name.
        assertEquals(1, build(R.id.circle_menu, R.id.dynamic_circle_center_point, a, b).size)
        assertEquals(listOf("圆（圆心和半径）"), build(R.id.circle_menu, R.id.dynamic_circle_center_radius, a, two))
        assertEquals(listOf("圆（标准式）", "自由点"), build(R.id.circle_menu, R.id.static_circle_standard, one, two, four))
        // (x - 1)² + (y - 2)² = 4²
        val standard = p.store.keyMap.values.last { it.element.typeName == "圆（标准式）" }.element
        assertEquals(4.0, standard.findSlot("CircleRadius").value.toDouble(), 1e-9)
        assertEquals(2.0, standard.findSlot("CircleCenter").value.toPoint().y, 1e-9)
        // The general form with coefficients 1, 2 and -4; only the count of non-point elements is
        // checked.
        assertEquals(1, build(R.id.circle_menu, R.id.static_circle_general, one, two, number("-4")).filter { it != "自由点" }.size)
        assertEquals(listOf("圆（三点）", "自由点"), build(R.id.circle_menu, R.id.static_circle_three_point, a, b, c))
        assertEquals(1, build(R.id.circle_menu, R.id.dynamic_circle_inscribed, a, b, c).filter { it != "自由点" }.size)
        assertEquals(listOf("椭圆（焦点和椭圆上一点）"), build(R.id.ellipse_menu, R.id.dynamic_ellipse_focus_point, a, b, c).filter { it != "自由点" })
        assertEquals(listOf("椭圆（标准式）"), build(R.id.ellipse_menu, R.id.static_ellipse_standard, a, four, two, angle("30")).filter { it != "自由点" })
    }

    // GT27: the two focus points a standard-form ellipse adds are its foci
    @Test
    fun standardEllipseFocusPointsAreItsFoci() {
        val (a) = points(1)
        val selection = arrayOf(a, number("4"), number("2"), angle("30"))
        val before = p.store.keyMap.keys.toSet()
        // The elements themselves are needed here, not their names, so added() is called again
        // with the same snapshot.
        build(R.id.ellipse_menu, R.id.static_ellipse_standard, *selection)
        val (foci, ellipse) = p.added(before).partition { it.element.typeName == "自由点" }
        val slots = listOf("EllipseFoci1", "EllipseFoci2").map { ellipse.single().element.findSlot(it).value.toPoint() }
        // The lists are compared in order, so the first focus point added must match EllipseFoci1.
        assertEquals(slots, foci.map { p.coordinate(it) })
        // The foci must also be valid points, not merely equal on both sides.
        assertTrue(slots.all { it.isValid() })
    }

    // GT37: the isosceles trapezoid's area is that of the outline its four vertices draw
    @Test
    fun isoscelesTrapezoidAreaFollowsItsVertices() {
        // The third spot is skipped; the isosceles trapezoid takes three points.
        val (a, b, _, d) = points(4)
        build(R.id.quadrilateral_menu, R.id.static_quadrilateral_isosceles_trapezoid, a, b, d)
        val trapezoid = p.store.keyMap.values.single { it.element.typeName == "等腰梯形" }.element
        val v = (1..4).map { trapezoid.findSlot("PolygonVertex$it").value.toPoint() }
        // Shoelace sum over the four edges, wrapping around with % 4. For a unit square (0,0),
        // (1,0), (1,1), (0,1) the sum is 2, which halves to 1.
        val shoelace = (0..3).sumOf { v[it].x * v[(it + 1) % 4].y - v[(it + 1) % 4].x * v[it].y } / 2
        // abs() because the vertices may run either way round, which flips the sign.
        assertEquals(Math.abs(shoelace), trapezoid.findSlot("DoubleArea").value.toDouble(), 1e-9)
    }

    // GT33-GT39: quadrilaterals from two, three or four selected points
    @Test
    fun quadrilateralsFromPoints() {
        val (a, b, c, d) = points(4)
        fun quad(item: Int, vararg s: GeometryElement) = build(R.id.quadrilateral_menu, item, *s).filter { it != "自由点" }
        assertEquals(listOf("正方形"), quad(R.id.static_quadrilateral_square, a, b))
        assertEquals(listOf("矩形"), quad(R.id.static_quadrilateral_rectangle, a, b, c))
        assertEquals(listOf("平行四边形"), quad(R.id.static_quadrilateral_parallelogram, a, b, c))
        assertEquals(listOf("直角梯形"), quad(R.id.static_quadrilateral_right_trapezoid, a, b, c))
        assertEquals(listOf("等腰梯形"), quad(R.id.static_quadrilateral_isosceles_trapezoid, a, b, c))
        assertEquals(listOf("梯形"), quad(R.id.static_quadrilateral_trapezoid, a, b, c, d))
        assertEquals(listOf("四边形"), quad(R.id.static_quadrilateral_normal, a, b, c, d))
    }

    // GT40, GT41: a regular polygon from a counting parameter and two points, a polygon through the selected points
    @Test
    fun polygonsFromSelection() {
        val (a, b, c, d) = points(4)
        // The counting parameter (6 sides) is selected first, then the two points.
        val regular = build(R.id.polygon_menu, R.id.static_polygon_regular, counting("6"), a, b)
        assertEquals(listOf("正多边形"), regular.filter { it != "自由点" })
        assertEquals(listOf("多边形"), build(R.id.polygon_menu, R.id.static_polygon_point, a, b, c, d))
    }

    // GT4: a point at a random place on the one selected outline
    @Test
    fun outlinePointOnASegment() {
        val segment = p.segment(100f, 1200f, 900f, 1200f)
        val before = p.store.keyMap.keys.toSet()
        assertEquals(1, build(R.id.point_menu, R.id.static_point_outline, segment).size)
        val point = p.added(before).single()
        val distance = point.element.findSlot("DoubleDistance").value.toDouble()
        // The distance from the start lies in [0, length), so the point is on the segment and not
        // past its end.
        assertTrue(distance >= 0 && distance < segment.element.findSlot("DoubleLength").value.toDouble())
        p.run("action undo")
        // Undo removes the random point, leaving exactly the keys from before.
        assertEquals(before, p.store.keyMap.keys.toSet())
    }

    // GT24, GT25: the circumscribed and inscribed circles of one selected triangle, legs of 4 units
    @Test
    fun circlesOfASelectedTriangle() {
        p.run("paint triangle")
        // Legs of 400 px are 4 units at 100 px per unit. The hypotenuse is 4√2, so the
        // circumradius is 2√2 and the inradius is (4 + 4 − 4√2) / 2 = 4 − 2√2 ≈ 1.17.
        p.fill(300f to 300f, 700f to 300f, 300f to 700f)
        val triangle = p.store.keyMap.values.single { it.element.typeName == "三角形" }
        fun radius(item: Int): Double {
            build(R.id.circle_menu, item, triangle)
            // The triangle is excluded by identity because the categoryBits filter alone could
            // match it.
            return p.store.keyMap.values.last { it.element.categoryBits == 131072 && it !== triangle }.element.findSlot("CircleRadius").value.toDouble()
        }
        assertEquals(2 * Math.sqrt(2.0), radius(R.id.dynamic_circle_circumscribed), 1e-9)
        assertEquals(4 - 2 * Math.sqrt(2.0), radius(R.id.dynamic_circle_inscribed), 1e-9)
    }

    // GT51, GT42: an expression parameter by its menu item, a function from it selected; the graph shares the
    // parameter's expression, is drawn through its points over the visible range and a tap on it selects it
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w1080dp-h1500dp")
    fun functionFromAnExpressionParameter() {
        // NATIVE graphics mode makes draw() render real pixels, which getPixel() reads below.
        assertTrue(p.menu(R.id.menu_paint_param, R.id.param_expression_paint))
        p.edit("x^2+1")
        // the origin in the middle of a phone-sized canvas, 100 pixels to the unit
        p.menu(R.id.axes_dynamic_menu, R.id.reset_axes)
        // single() holds because the expression is the only element at this point.
        val expression = p.store.keyMap.values.single()
        assertEquals("表达式", expression.element.typeName)
        val before = p.store.keyMap.keys.toSet()
        assertEquals(listOf("函数"), build(R.id.expression_menu, R.id.expression_function, expression))
        val function = p.added(before).single()
        // The same object, not a copy, so changing the parameter's expression changes the graph.
        assertTrue(function.element.findSlot("Expression").value === expression.element.findSlot("Expression").value)
        // Deselected here so that only the final tap can make the selection hold the function.
        p.run("element deselect [scope_selected]")
        val picture = p.draw()
        val color = function.element.findSlot("StrokeColor").value.toInteger()
        // Both points lie on y = x² + 1: 1² + 1 = 2 and (−2)² + 1 = 5.
        val (one, two) = listOf(PointD(1.0, 2.0), PointD(-2.0, 5.0)).map { p.view.axesManager.toClient(it) }
        assertEquals(color, picture.getPixel(one.x.toInt(), one.y.toInt()))
        assertEquals(color, picture.getPixel(two.x.toInt(), two.y.toInt()))
        p.tap(one.x.toFloat(), one.y.toFloat())
        assertEquals(listOf(function), p.store.selectSet.toList())
    }
}
