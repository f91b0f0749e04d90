package com.briravo.easygeom

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.dialogs.ElementDialog
import app.element.GeometryElement
import com.briravo.eflib.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The painter menu behind the icon of the parameter bar, the text commands it sends, the parameter bar itself. */
@RunWith(RobolectricTestRunner::class)
class PainterMenuTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * Each point is its own painting step, so every tap makes one free point.
     */
    private fun points(painter: PainterDriver, vararg at: Pair<Float, Float>) {
        at.forEach {
            painter.run("paint free_point")
            painter.tap(it.first, it.second)
        }
    }

    /**
     * Only free points, in keyMap order, which the axes test takes as the order they were painted.
     */
    private fun coordinates(painter: PainterDriver) = painter.view.elementManager.keyMap.values
        .filter { it.element.typeName == "自由点" }
        .map { it.element.findSlot("PointCoordinate").value.toString() }

    // DR2, DR3, DR4: undo and redo are enabled only when there is something to undo or redo
    @Test
    fun undoAndRedoItemsFollowTheHistory() {
        val painter = PainterDriver()
        // Nothing to undo yet, so the item is disabled and menu() returns false.
        assertFalse(painter.menu(R.id.undo_paint))
        points(painter, 300f to 300f)
        assertTrue(painter.menu(R.id.undo_paint))
        assertEquals(emptyList<String>(), painter.types())
        assertTrue(painter.menu(R.id.redo_paint))
        assertEquals(listOf("自由点"), painter.types())
        assertFalse(painter.menu(R.id.redo_paint))
    }

    // DR2: each drawing item of the menu starts the same tool as its text command
    @Test
    fun drawingItemsStartTheirTools() {
        val items = listOf(
            Triple(R.id.menu_paint_param, R.id.param_paint, "param_double"),
            Triple(R.id.menu_paint_param, R.id.param_angle_paint, "param_angle"),
            Triple(R.id.menu_paint_param, R.id.param_point_paint, "param_point"),
            Triple(R.id.menu_paint_param, R.id.param_counting_paint, "param_counting"),
            Triple(R.id.menu_paint_tag, R.id.mark_tag_paint, "tag_mark_box"),
            Triple(R.id.menu_paint_tag, R.id.text_tag_paint, "tag_text_box"),
            Triple(R.id.menu_paint_line, R.id.line_assemble_paint, "segment"),
            Triple(R.id.menu_paint_line, R.id.line_point_paint, "line_by_points"),
            Triple(R.id.menu_paint_line, R.id.line_slope_paint, "line_by_point_slope"),
            Triple(R.id.menu_paint_line, R.id.line_k_b_paint, "line_by_slope_intercept"),
            Triple(R.id.menu_paint_line, R.id.line_intercept_paint, "line_by_intercepts"),
            Triple(R.id.menu_paint_line, R.id.line_linear_paint, "line_by_general_form"),
            Triple(R.id.menu_paint_line, R.id.ray_point_paint, "ray_by_points"),
            Triple(R.id.menu_paint_line, R.id.ray_angle_paint, "ray_by_point_inclination"),
            Triple(R.id.menu_paint_curve, R.id.circle_center_point_paint, "circle_by_center_point"),
            Triple(R.id.menu_paint_curve, R.id.circle_center_radius_paint, "circle_by_center_radius"),
            Triple(R.id.menu_paint_curve, R.id.circle_standard_form_paint, "circle_by_general_form"),
            Triple(R.id.menu_paint_curve, R.id.circle_intercept_form_paint, "circle_by_standard_form"),
            Triple(R.id.menu_paint_curve, R.id.circle_point_paint, "circle_by_three_points"),
            Triple(R.id.menu_paint_curve, R.id.ellipse_focus_point_paint, "ellipse_by_focus_point"),
            Triple(R.id.menu_paint_curve, R.id.ellipse_standard_form_paint, "ellipse_by_standard_form"),
            Triple(R.id.menu_paint_curve, R.id.function_image_paint, "function"),
            Triple(R.id.menu_paint_triangle, R.id.regular_triangle_paint, "regular_triangle"),
            Triple(R.id.menu_paint_triangle, R.id.isosceles_right_triangle_paint, "isosceles_right_triangle"),
            Triple(R.id.menu_paint_triangle, R.id.right_triangle_paint, "right_triangle"),
            Triple(R.id.menu_paint_triangle, R.id.isosceles_triangle_paint, "isosceles_triangle"),
            Triple(R.id.menu_paint_triangle, R.id.triangle_paint, "triangle"),
            Triple(R.id.menu_paint_quadrilateral, R.id.square_paint, "square"),
            Triple(R.id.menu_paint_quadrilateral, R.id.rectangle_paint, "rectangle"),
            Triple(R.id.menu_paint_quadrilateral, R.id.parallel_gram_paint, "parallelogram"),
            Triple(R.id.menu_paint_quadrilateral, R.id.right_trapezoid_paint, "right_trapezoid"),
            Triple(R.id.menu_paint_quadrilateral, R.id.isosceles_trapezoid_paint, "isosceles_trapezoid"),
            Triple(R.id.menu_paint_quadrilateral, R.id.trapezoid_paint, "trapezoid"),
            Triple(R.id.menu_paint_quadrilateral, R.id.quadrilateral_paint, "quadrilateral"),
            Triple(R.id.menu_paint_polygon, R.id.regular_polygon_paint, "regular_polygon"),
            Triple(R.id.menu_paint_polygon, R.id.polygon_paint, "polygon"))
        val painter = PainterDriver()
        val titles = HashSet<String>()
        for ((header, item, tool) in items) {
            painter.menu(header, item)
            // The tool name labels a failing row.
            assertEquals(tool, 2, painter.view.demonManager.mode)
            val title = painter.title()
            painter.run("paint $tool")
            assertEquals(tool, painter.title(), title)
            titles.add(title)
        }
        // Distinct titles: no two items start the same tool.
        assertEquals(items.size, titles.size)
    }

    // DR2: opening a submenu enables its items from the selection, and a disabled item does nothing
    @Test
    fun submenuItemsFollowTheSelection() {
        val painter = PainterDriver()
        points(painter, 300f to 300f, 700f to 320f)
        // The two points are not selected, so the segment item is disabled and adds nothing.
        assertFalse(painter.menu(R.id.geometry_static_menu, R.id.static_segment))
        painter.run("element select [scope_point]")
        assertTrue(painter.menu(R.id.geometry_static_menu, R.id.static_segment))
        assertEquals(listOf("线段", "自由点", "自由点"), painter.types())
    }

    // DR2 with GT2-GT7, GT42: the point items and the function item are enabled only by the selection their tools take
    @Test
    fun pointAndFunctionItemsFollowTheSelection() {
        val painter = PainterDriver()
        // Replaces the selection, opens the header so the items are enabled from it, then reads
        // them.
        fun enabled(header: Int, items: List<Int>, vararg selection: GeometryElement): List<Int> {
            painter.select(*selection)
            painter.menu(header)
            val menu = painter.activity.valueView.painterMenu.menu.findItem(header).subMenu!!
            return items.filter { menu.findItem(it).isEnabled }
        }
        val points = listOf(R.id.static_point_center, R.id.static_point_cross, R.id.static_point_outline,
            R.id.static_point_projection, R.id.dynamic_point_circumscribed, R.id.dynamic_point_inscribed)
        // Segments are made before the points and the expression, so the expression painted last
        // is keyMap's last element at the function check.
        val s1 = painter.segment(100f, 1200f, 900f, 1200f)
        val s2 = painter.segment(100f, 1000f, 900f, 1400f)
        val (a, b, c) = listOf(300f to 300f, 700f to 320f, 650f to 800f).map { painter.point(it.first, it.second) }
        assertEquals(emptyList<Int>(), enabled(R.id.point_menu, points, a))
        assertEquals(listOf(R.id.static_point_center), enabled(R.id.point_menu, points, a, b))
        assertEquals(points.takeLast(2), enabled(R.id.point_menu, points, a, b, c))
        assertEquals(listOf(R.id.static_point_outline, R.id.static_point_projection), enabled(R.id.point_menu, points, a, s1))
        assertEquals(listOf(R.id.static_point_cross), enabled(R.id.point_menu, points, s1, s2))
        painter.run("paint param_expression")
        // Typed on the keypad as 2, *, x, then OK.
        painter.edit("2*x")
        val function = listOf(R.id.expression_function)
        assertEquals(emptyList<Int>(), enabled(R.id.expression_menu, function, a))
        // Only the expression itself enables the function item; a point does not.
        assertEquals(function, enabled(R.id.expression_menu, function, painter.store.keyMap.values.last()))
    }

    // DR2: the scope items carry the number of elements in their scope
    @Test
    fun scopeItemsCountTheirElements() {
        val painter = PainterDriver()
        points(painter, 300f to 300f, 700f to 320f)
        painter.menu(R.id.manage_scope_menu)
        val menu = painter.activity.valueView.painterMenu.menu.findItem(R.id.manage_scope_menu).subMenu!!
        // The scope's element count is in parentheses: two free points.
        assertEquals("点(2)", menu.findItem(R.id.manage_scope_point).title.toString())
        // Nothing is hidden, so the hidden scope is disabled.
        assertFalse(menu.findItem(R.id.manage_scope_hidden).isEnabled)
        painter.run("element select [scope_point]")
        painter.menu(R.id.manage_scope_menu)
        // The menu object read earlier is read again: reopening rewrites its titles in place, now
        // counting two selected.
        assertEquals("选中元素(2)", menu.findItem(R.id.manage_scope_selected).title.toString())
    }

    // GT58, GT60: the coordinate system changes where a tap lands at once, undo brings it back
    @Test
    fun axesItemsChangeTheCoordinateSystem() {
        val painter = PainterDriver()
        points(painter, 600f to 600f)
        // the rectangular origin in the middle of the canvas, as a new drawing has it
        painter.menu(R.id.axes_dynamic_menu, R.id.reset_axes)
        points(painter, 600f to 600f)
        painter.menu(R.id.axes_dynamic_menu, R.id.screen_axes)
        points(painter, 600f to 600f)
        // In the order painted: before the reset, after it, and in the screen system.
        val (first, rectangular, screen) = coordinates(painter)
        // the screen system: the origin top left, y growing downwards
        assertEquals("6.0000, 6.0000", screen)
        assertNotEquals(rectangular, screen)
        // The first undo removes the third point, the second the switch to the screen system.
        painter.run("action undo")
        painter.run("action undo")
        points(painter, 600f to 600f)
        // The point painted now lands where the rectangular one did, and the third point is gone.
        assertEquals(listOf(first, rectangular, rectangular), coordinates(painter))
    }

    // GT59: the grid items set the grid style, one undoable step each
    @Test
    fun gridItemsSetTheGrid() {
        val painter = PainterDriver()
        val axes = painter.view.axesManager
        painter.menu(R.id.axes_dynamic_menu, R.id.grid_polar)
        assertEquals(3, axes.axisDivisionX)
        painter.menu(R.id.axes_dynamic_menu, R.id.grid_dots)
        assertEquals(1, axes.axisDivisionX)
        painter.menu(R.id.axes_dynamic_menu, R.id.grid_none)
        assertEquals(0, axes.axisDivisionX)
        // One undo steps back one grid item only: from none to dots.
        painter.run("action undo")
        assertEquals(1, axes.axisDivisionX)
    }

    // the value of the measurement, the one element holding the slot
    private fun measured(painter: PainterDriver, slot: String) = painter.also { it.draw() }.view.elementManager.keyMap.values
        .single { it.element.slots.containsKey(slot) }.element.findSlot(slot).value.toDouble()

    private fun measureSelection(painter: PainterDriver, button: Int) {
        painter.run("element select [scope_visible]")
        painter.menu(R.id.manage_scope_menu, R.id.manage_scope_selected)
        (ShadowDialog.getLatestDialog() as ElementDialog).requireViewById<View>(button).performClick()
        painter.idle()
    }

    // GT55: the angle of three selected points or of two lines, from the action sheet of the selection
    @Test
    fun anglesOfPointsAndLines() {
        val painter = PainterDriver()
        points(painter, 300f to 300f, 700f to 300f, 300f to 700f)
        measureSelection(painter, R.id.btn_pow)
        assertEquals(listOf(painter.activity.getString(R.string.angle_label)), painter.types().filter { it != "自由点" })
        // a distance needs two points, or a point and a line: three points add nothing
        measureSelection(painter, R.id.btn_abs)
        // Three points and the angle: the distance button added nothing.
        assertEquals(4, painter.types().size)

        val lines = PainterDriver()
        lines.run("paint line_by_general_form")
        // General form with a, b, c = 1, -1, 0: x - y = 0, that is y = x.
        lines.fill("1", "-1", "0")
        lines.run("paint line_by_slope_intercept")
        // Slope 0, intercept 2: y = 2.
        lines.fill("0", "2")
        measureSelection(lines, R.id.btn_pow)
        assertEquals(listOf("两直线夹角", "直线（一般式）", "直线（斜截式）"), lines.types())
        // y = x and y = 2 meet at 45°
        assertEquals(Math.PI / 4, measured(lines, "Angle"), 1e-9)
    }

    // GT55: rays from the second point either side of the negative x direction; the angle is the inner one
    @Test
    fun angleOfThreePointsIsTheInnerOne() {
        val painter = PainterDriver()
        val (a, b, c) = listOf(300f to 300f, 700f to 500f, 300f to 700f).map { painter.point(it.first, it.second) }
        painter.select(a, b, c)
        measureSelection(painter, R.id.btn_pow)
        // From b = (700, 500), a and c lie 400 px across and 200 px up or down, each atan(200/400)
        // = atan(0.5) off the negative x direction; the inner angle is 2·atan(0.5) ≈ 0.9273 rad.
        assertEquals(2 * Math.atan(0.5), measured(painter, "Angle"), 1e-9)
    }

    // GT56: distances point to point and point to line
    @Test
    fun distancesOfPointsAndLines() {
        val painter = PainterDriver()
        points(painter, 300f to 300f, 700f to 300f)
        measureSelection(painter, R.id.btn_abs)
        assertEquals(listOf("两点距离", "自由点", "自由点"), painter.types())
        // 400 pixels apart, 100 pixels to the unit
        assertEquals(4.0, measured(painter, "DoubleDistance"), 1e-9)
        painter.run("action undo")
        painter.run("element deselect [scope_visible]")
        painter.run("paint line_by_general_form")
        painter.fill("1", "-1", "0")
        // The two points go, so the line and the one point painted next are the whole visible
        // selection.
        painter.run("element remove [scope_point]")
        points(painter, 300f to 300f)
        // The distance is then |3 - (-3)| / √(1² + (-1)²) = 6/√2 ≈ 4.2426.
        measureSelection(painter, R.id.btn_abs)
        assertEquals(listOf("点到直线的距离", "直线（一般式）", "自由点"), painter.types())
        // (3, -3) to x - y = 0
        assertEquals(6 / Math.sqrt(2.0), measured(painter, "DoubleDistance"), 1e-9)
    }

    // DR5: a word the interpreter does not know is answered with the words that fit there
    @Test
    fun unknownWordsRemindTheWordsThatFit() {
        val painter = PainterDriver()
        painter.run("draw circle")
        // The toast lists the words that fit, joined by " | "; as the message it shows the toast
        // if the assert fails.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("action | assemble | axes"))
        painter.run("paint star")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("paint circle_by_center_point | circle_by_center_radius"))
        painter.run("measure AREA [scope_selected]")
        assertTrue(ShadowToast.getTextOfLatestToast().contains("measure ANGL | DIST"))
        // None of the three unknown commands painted anything.
        assertEquals(emptyList<String>(), painter.types())
    }

    // DR6: the arrows walk the parameters of the element being painted; cancel drops it
    @Test
    fun parameterBarWalksAndCancels() {
        val painter = PainterDriver()
        painter.run("paint ellipse_by_standard_form")
        val bar = painter.activity.valueView
        // The labels follow the ellipse's parameters in order; two arrows move from the first to
        // the third.
        assertEquals("椭圆中心", bar.currentEntry!!.label)
        painter.next()
        painter.next()
        assertEquals("短半轴", bar.currentEntry!!.label)
        bar.toolbar.getChildAt(3).performClick()
        assertEquals("长半轴", bar.currentEntry!!.label)
        bar.toolbar.getChildAt(0).performClick()
        painter.idle()
        assertEquals(0, painter.view.demonManager.mode)
        assertEquals(null, bar.currentEntry)
        // After the cancel a tap paints nothing, so the half-made ellipse was dropped, not kept.
        painter.tap(300f, 300f)
        assertEquals(emptyList<String>(), painter.types())
    }

    // DR6: editing a value of a finished element is one undoable step
    @Test
    fun editingAValueIsUndoable() {
        val painter = PainterDriver()
        painter.run("paint param_double")
        painter.edit("2.5")
        // Selecting the finished parameter puts its value in the bar for editing.
        painter.run("element select [scope_parameter]")
        // The value is kept across the edits, so its later reads show both the edit and the undo.
        val value = painter.activity.valueView.currentEntry!!.value
        painter.edit("4")
        assertEquals(4.0, value.toDouble(), 0.0)
        painter.run("action undo")
        assertEquals(2.5, value.toDouble(), 0.0)
    }

    // GT57 with DR6: the group drop-down of the bar shows the area and perimeter of a selected shape
    @Test
    fun areaAndPerimeterInTheParameterBar() {
        val painter = PainterDriver()
        painter.run("paint triangle")
        // Legs of 400 px, 4 units each at 100 px to the unit.
        painter.fill(300f to 300f, 700f to 300f, 300f to 700f)
        painter.run("element deselect [scope_visible]")
        painter.run("element select [scope_shape]")
        val bar = painter.activity.valueView
        bar.toolbar.getChildAt(4).performClick()
        // Child 4 opens the group drop-down as a popup window.
        val groups = shadowOf(painter.activity.application).latestPopupWindow.contentView as ViewGroup
        (0 until groups.childCount).map { groups.getChildAt(it) as TextView }.single { it.text == "专属" }.performClick()
        assertEquals("面积", bar.currentEntry!!.label)
        // Area 4 × 4 / 2 = 8.
        assertEquals(8.0, bar.currentEntry!!.value.toDouble(), 1e-9)
        painter.next()
        assertEquals("周长", bar.currentEntry!!.label)
        // Perimeter 4 + 4 + 4√2 ≈ 13.657.
        assertEquals(8 + 4 * Math.sqrt(2.0), bar.currentEntry!!.value.toDouble(), 1e-9)
    }
}
