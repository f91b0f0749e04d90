package com.briravo.easygeom

import com.briravo.eflib.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The construction tools of the painter (paint …): each one filled as a user fills it, by taps and the parameter bar's editors. */
@RunWith(RobolectricTestRunner::class)
class PainterToolsTest {

    /**
     * Runs before each test, so every driver is built with the agreement already accepted.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * Four tap positions in pixels, taken in order around a convex quadrilateral. No three of them
     * lie on one line, so three-point tools always get a proper triangle.
     */
    private val a = 300f to 300f
    private val b = 700f to 320f
    private val c = 650f to 800f
    private val d = 320f to 760f

    // paints one element on an empty drawing and returns the types of all elements afterwards
    private fun paint(tool: String, vararg inputs: Any): List<String> {
        val painter = PainterDriver()
        painter.run("paint $tool")
        painter.fill(*inputs)
        return painter.types()
    }

    /**
     * Keeps only the tool's own element. Tools that take taps also add one free point for each
     * tapped position.
     */
    private fun shapes(types: List<String>) = types.filter { it != "自由点" }

    // GT10-GT13: lines whose equations are typed into the parameter bar
    @Test
    fun linesFromTheirEquations() {
        // Values fill the bar's editors in order. Lines given only by equations add no free point,
        // but a tapped point does, as with line_by_point_slope.
        assertEquals(listOf("直线（一般式）"), paint("line_by_general_form", "1", "-1", "2"))
        assertEquals(listOf("直线（截距式）"), paint("line_by_intercepts", "2", "3"))
        assertEquals(listOf("直线（斜截式）"), paint("line_by_slope_intercept", "0.5", "1"))
        assertEquals(listOf("直线（点斜式）", "自由点"), paint("line_by_point_slope", a, "2"))
    }

    // GT9, GT17, GT18: lines and rays through tapped points, a ray also by its inclination
    @Test
    fun linesAndRaysFromTaps() {
        assertEquals(listOf("直线（两点式）", "自由点", "自由点"), paint("line_by_points", a, b))
        assertEquals(listOf("射线（两点）", "自由点", "自由点"), paint("ray_by_points", a, b))
        assertEquals(listOf("射线（点和倾斜角）", "自由点"), paint("ray_by_point_inclination", a, "30"))
    }

    // GT20-GT23: circles by centre and radius, by the two equations, through three points
    @Test
    fun circlesByTheirForms() {
        assertEquals(listOf("圆（圆心和半径）", "自由点"), paint("circle_by_center_radius", a, "2"))
        assertEquals(listOf("圆（标准式）", "自由点"), paint("circle_by_standard_form", "1", "1", "2"))
        assertEquals(listOf("圆（三点）"), shapes(paint("circle_by_three_points", a, b, c)))
        // D = E = F = -2 gives r² = 1 + 1 + 2 = 4, a circle of radius 2 centred at (1, 1).
        assertEquals(1, shapes(paint("circle_by_general_form", "-2", "-2", "-2")).size)
    }

    // an equation with no real circle (r² = D²/4 + E²/4 − F ≤ 0) is not committed: painting goes on
    @Test
    fun generalFormWithoutARealCircleKeepsPainting() {
        val painter = PainterDriver()
        painter.run("paint circle_by_general_form")
        // D = E = F = 2 gives r² = 1 + 1 − 2 = 0.
        painter.fill("2", "2", "2")
        assertEquals(emptyList<String>(), painter.types())
        assertEquals(2, painter.view.demonManager.mode)
    }

    // GT26, GT27
    @Test
    fun ellipsesByFociAndByStandardForm() {
        assertEquals(listOf("椭圆（焦点和椭圆上一点）"), shapes(paint("ellipse_by_focus_point", a, b, c)))
        assertEquals(listOf("椭圆（标准式）"), shapes(paint("ellipse_by_standard_form", a, "3", "2", "30")))
    }

    // GT28-GT31
    @Test
    fun trianglesFromTaps() {
        assertEquals(listOf("三角形"), shapes(paint("triangle", a, b, c)))
        assertEquals(listOf("直角三角形"), shapes(paint("right_triangle", a, b, c)))
        assertEquals(listOf("正三角形"), shapes(paint("regular_triangle", a, b)))
        assertEquals(listOf("等腰直角三角形"), shapes(paint("isosceles_right_triangle", a, b)))
    }

    // GT32: the apex goes onto the perpendicular bisector of the base, so the two legs are equal
    @Test
    fun isoscelesTriangleHasEqualLegs() {
        val painter = PainterDriver()
        painter.run("paint isosceles_triangle")
        painter.fill(a, b, c)
        // single throws unless exactly one element carries this type name.
        val triangle = painter.store.keyMap.values.single { it.element.typeName == "等腰三角形" }
        // By the order of the destructuring, PolygonVertex3 is the apex.
        val (p1, p2, apex) = (1..3).map { triangle.element.findSlot("PolygonVertex$it").value.toPointD() }
        // The two legs run from the apex to each base vertex and must match within 1e-9.
        assertEquals(Math.hypot(apex.x - p1.x, apex.y - p1.y), Math.hypot(apex.x - p2.x, apex.y - p2.y), 1e-9)
    }

    // GT33-GT39
    @Test
    fun quadrilateralsFromTaps() {
        assertEquals(listOf("正方形"), shapes(paint("square", a, b)))
        assertEquals(listOf("矩形"), shapes(paint("rectangle", a, b, c)))
        assertEquals(listOf("平行四边形"), shapes(paint("parallelogram", a, b, c)))
        assertEquals(listOf("直角梯形"), shapes(paint("right_trapezoid", a, b, c)))
        assertEquals(listOf("等腰梯形"), shapes(paint("isosceles_trapezoid", a, b, c)))
        assertEquals(listOf("梯形"), shapes(paint("trapezoid", a, b, c, d)))
        assertEquals(listOf("四边形"), shapes(paint("quadrilateral", a, b, c, d)))
    }

    // GT40, GT41: the side count comes first, through the counting editor
    @Test
    fun polygonsTakeTheirSideCountFirst() {
        // The side count "6" is given before any tap.
        val regular = paint("regular_polygon", "6", a, b)
        assertEquals(listOf("正多边形"), shapes(regular))
        // the tapped centre and six vertices
        assertEquals(7, regular.count { it == "自由点" })
        val polygon = paint("polygon", "4", a, b, c, d)
        assertEquals(listOf("多边形"), shapes(polygon))
        // One free point for each tapped vertex: four sides means four taps.
        assertEquals(4, polygon.count { it == "自由点" })
    }

    // GT42 with DR12: the expression of a function is typed on the expression keypad
    @Test
    fun functionGraphFromTheKeypad() {
        val painter = PainterDriver()
        painter.run("paint function")
        painter.fill("x^2+1")
        assertEquals(listOf("函数"), painter.types())
        val function = painter.view.elementManager.keyMap.values.single()
        // Compared as text, so the slot must hold the expression exactly as it was typed.
        assertTrue(function.element.slots.values.any { it.value.toString() == "x^2+1" })
    }

    // GT46-GT49
    @Test
    fun parametersOfEachKind() {
        assertEquals(listOf("数值标签"), paint("param_double", "2.5"))
        assertEquals(listOf("角度标签"), paint("param_angle", "45"))
        assertEquals(listOf("计数标签"), paint("param_counting", "7"))
        assertEquals(listOf("坐标标签"), paint("param_point", a))
    }

    // GT53, GT54: a text box at a tapped point, a mark drawn by a drag
    @Test
    fun textBoxAndMark() {
        assertEquals(listOf("文本"), paint("tag_text_box", a, "hello"))
        val painter = PainterDriver()
        painter.run("paint tag_mark_box")
        // No hold is given here, unlike the drag that moves a point.
        painter.drag(300f to 300f, 340f to 300f, 340f to 340f)
        assertEquals(1, painter.types().size)
        assertEquals(0, painter.view.demonManager.mode)
    }
}
