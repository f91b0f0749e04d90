package com.briravo.easygeom

import android.view.View
import com.briravo.eflib.App
import com.briravo.eflib.ui.dialog.StringDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

/** The drawing screen as a user drives it: commands of the painter menu, taps on the canvas, the parameter bar. */
@RunWith(RobolectricTestRunner::class)
class PainterTest {

    /**
     * Runs before each test, so every driver is built on a shared App.instance whose agreement is
     * already accepted.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    @Test
    fun freePointByTapThenUndoAndRedo() {
        val painter = PainterDriver()
        painter.run("paint free_point")
        painter.tap(300f, 400f)
        assertEquals(listOf("自由点"), painter.types())
        painter.run("action undo")
        assertEquals(emptyList<String>(), painter.types())
        painter.run("action redo")
        assertEquals(listOf("自由点"), painter.types())
    }

    // DR1, GT1: a tapped point shows its dot, in the point colour (blue by default) at the tap
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun tappedPointShowsItsDot() {
        val painter = PainterDriver()
        painter.point(300f, 400f)
        // The pixel is read at the tap position itself. NATIVE graphics mode is needed because
        // Robolectric's legacy mode does not rasterise what is drawn.
        assertEquals(0xFF0000FF.toInt(), painter.draw().getPixel(300, 400))
    }

    // DR1: a long press on a point picks it and a drag moves it by the drag, 100 pixels to the unit
    @Test
    fun draggedPointMovesByTheDrag() {
        val painter = PainterDriver()
        val point = painter.point(300f, 400f)
        // the tap lands at (3, -4); 100 pixels right and down is one unit right and one down
        painter.drag(300f to 400f, 350f to 450f, 400f to 500f, hold = 1000)
        // The drag moves the point by a whole unit on each axis, so these exact values hold within
        // 1e-9.
        assertEquals(4.0, painter.coordinate(point).x, 1e-9)
        assertEquals(-5.0, painter.coordinate(point).y, 1e-9)
    }

    // a command opening with a space is not thrown on; its first word names no command
    @Test
    fun commandOpeningWithASpaceChangesNothing() {
        val painter = PainterDriver()
        painter.run(" paint free_point")
        painter.tap(300f, 400f)
        assertEquals(emptyList<String>(), painter.types())
    }

    @Test
    fun segmentAndCircleFromTwoTapsEach() {
        val painter = PainterDriver()
        painter.run("paint segment")
        painter.tap(500f, 500f)
        painter.next()
        painter.tap(700f, 900f)
        // Each tapped point adds a free point of its own. The segment makes three elements, and
        // the circle adds three more, which gives four free points and six elements.
        assertEquals(listOf("线段", "自由点", "自由点"), painter.types())
        painter.run("paint circle_by_center_point")
        painter.tap(100f, 100f)
        painter.next()
        painter.tap(200f, 100f)
        assertEquals(4, painter.types().count { it == "自由点" })
        assertEquals(6, painter.types().size)
    }

    @Test
    fun savedDrawingOpensAgain() {
        val painter = PainterDriver("file new_drawing")
        painter.run("paint free_point")
        painter.tap(300f, 400f)
        painter.run("file save")
        // an unsaved drawing asks for a name first
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        dialog.fldString.setText("triangle_one")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        painter.idle()
        val key = painter.view.fileManager.key
        assertNotNull(key)
        // Assumes the file map holds an entry for the key that was just saved.
        assertEquals("triangle_one", App.instance.profile.fileMap[key!!]!!.name)

        val reopened = PainterDriver("file load_drawing $key")
        // Loading with the key yields two entries ahead of the tapped point.
        assertEquals(listOf("X 轴", "Y 轴", "自由点"), reopened.types())
    }
}
