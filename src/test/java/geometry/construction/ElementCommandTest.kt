package geometry.construction

import android.graphics.Color
import android.view.View
import android.widget.EditText
import app.dialogs.ChoiceDialog
import com.briravo.easygeom.PainterDriver
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.StringDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The element commands (EM group): "element ..." and "set ..." as the menus and action sheets send them. */
@RunWith(RobolectricTestRunner::class)
class ElementCommandTest {

    /**
     * Runs before every test, so each test starts with the agreement already accepted.
     */
    @Before
    fun accept() = App.instance.agreementAccept()

    /**
     * Reads a slot as an Int, so colours, widths, radii and style indexes all compare as integers.
     */
    private fun slot(element: app.element.GeometryElement, key: String) = element.element.findSlot(key).value.intValue()

    // EM1, EM2: select by scope adds to the selection, deselect by key takes one out; a target that names nothing changes nothing
    @Test
    fun selectAndDeselect() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        p.run("element select [scope_visible]")
        assertEquals(setOf(a, b), p.store.selectSet.toSet())
        p.run("element deselect ${a.key}")
        assertEquals(listOf(b), p.store.selectSet)
        assertFalse(a.flags.hasFlag(2))
        // A key that matches no element leaves the selection as it was; it does not clear it.
        p.run("element select nothing_by_this_key")
        assertEquals(listOf(b), p.store.selectSet)
    }

    // EM3, EM4: hiding the selection takes it off the canvas and out of the selection; undo and "show" bring it back
    @Test
    fun hideSelectionThenUndoAndShow() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        p.select(a)
        p.run("element hide [scope_selected]")
        assertTrue(a.flags.hasFlag(1))
        // Hiding also drops the element from the selection, and [scope_draw] no longer yields it.
        assertEquals(emptyList<Any>(), p.store.selectSet)
        assertEquals(emptyList<Any>(), p.store.resolveScope("[scope_draw]"))
        p.run("action undo")
        assertFalse(a.flags.hasFlag(1))
        // Hide and then show by key, with no undo in between, so that "show" alone must clear the
        // hidden state.
        p.run("element hide ${a.key}")
        p.run("element show ${a.key}")
        assertFalse(a.flags.hasFlag(1))
        assertEquals(listOf(a), p.store.resolveScope("[scope_draw]"))
    }

    // EM5: removing a point takes the segment built on it along, and the segment's other end that served only it; undo puts all back
    @Test
    fun removeTakesDependantsAndUndoRestores() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        val end = p.store.getTargets(segment).first()
        p.run("element remove ${end.key}")
        assertFalse(p.store.keyMap.containsKey(segment.key))
        assertFalse(p.store.keyMap.containsKey(end.key))
        // All three elements go: the segment, the removed end, and the other end that served only
        // the segment.
        assertEquals(0, p.store.keyMap.size)
        p.run("action undo")
        assertEquals(3, p.store.keyMap.size)
        // The === filter checks that undo put back the same instance, not an equal copy.
        assertEquals(listOf(end), p.store.getTargets(segment).filter { it === end })
    }

    // EM6, EM7: bring to front moves an element to the end of its kind's order, send to back to the start
    @Test
    fun bringToFrontAndSendToBack() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(500f, 400f)
        val c = p.point(700f, 400f)
        // The later checks reuse this list without fetching it again, so it must follow every
        // reorder the commands make.
        val points = p.store.getByType(65536)
        p.run("element flip_to_front ${a.key}")
        // Bringing a to the front moves it past c: [a, b, c] becomes [b, c, a].
        assertEquals(listOf(b, c, a), points)
        p.run("element flip_to_back ${c.key}")
        assertEquals(listOf(c, b, a), points)
        p.run("action undo")
        // Undo reverts only the last move (c to the back), not the earlier one.
        assertEquals(listOf(b, c, a), points)
    }

    // EM10: the colour dialog applies the picked swatch to the stroke on confirm; undo restores the old colour
    @Test
    fun strokeColourFromColourDialog() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        val old = slot(segment, "StrokeColor")
        // This only opens the dialog; the slot stays unchanged until accept is clicked.
        p.run("set stroke [property_color] ${segment.key}")
        val dialog = ShadowDialog.getLatestDialog() as ColorDialog
        assertEquals(p.activity.getString(R.string.stroke_color_dialog_caption), dialog.getCaption().toString())
        val red = dialog.requireViewById<View>(com.briravo.eflib.R.id.btn_caption_dialog_color_red)
        // The swatch's tag holds the colour string that the final check parses.
        red.performClick()
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btn_dialog_accept).performClick()
        // Lets posted work finish before the slot is read.
        p.idle()
        assertEquals(Color.parseColor(red.tag.toString()), slot(segment, "StrokeColor"))
        p.run("action undo")
        assertEquals(old, slot(segment, "StrokeColor"))
    }

    // EM11, EM13: width and point size come from a counting dialog; cancel leaves the element as it was
    @Test
    fun strokeWidthAndPointSizeFromCountingDialog() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        p.run("set stroke [property_width] ${segment.key}")
        var dialog = ShadowDialog.getLatestDialog() as CountingDialog
        dialog.requireViewById<EditText>(com.briravo.eflib.R.id.fldCounting).setText("7")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnOk).performClick()
        p.idle()
        assertEquals(7, slot(segment, "StrokeWidth"))

        val point = p.store.getTargets(segment).first()
        val radius = slot(point, "PointRadius")
        // The replace swaps the scope token for the point's key, so the command targets only that
        // point.
        p.run("set point [property_radius] [scope_selected]".replace("[scope_selected]", point.key))
        dialog = ShadowDialog.getLatestDialog() as CountingDialog
        assertEquals(p.activity.getString(R.string.point_radius_dialog_caption), dialog.caption.toString())
        dialog.requireViewById<EditText>(com.briravo.eflib.R.id.fldCounting).setText("30")
        // The typed 30 is thrown away on cancel.
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnCancel).performClick()
        p.idle()
        assertEquals(radius, slot(point, "PointRadius"))
    }

    // EM12: a line style is picked, then confirmed; cancel keeps the style
    @Test
    fun strokeTypeFromChoiceDialog() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        p.run("set stroke [property_type] ${segment.key}")
        val dialog = ShadowDialog.getLatestDialog() as ChoiceDialog
        // The clicks find views by their visible text, so these strings must match the dialog's
        // labels exactly.
        p.click(dialog.window!!.decorView, "点线")
        p.click(dialog.window!!.decorView, "确定")
        assertEquals(2, slot(segment, "StrokeStyle"))
        p.run("set stroke [property_type] ${segment.key}")
        val again = ShadowDialog.getLatestDialog() as ChoiceDialog
        // A different style is picked but cancelled, so the confirmed style 2 must remain.
        p.click(again.window!!.decorView, "实线")
        p.click(again.window!!.decorView, "取消")
        assertEquals(2, slot(segment, "StrokeStyle"))
    }

    // EM14, EM15: the label text dialog renames and shows the label; an empty name is refused; the label can be hidden again
    @Test
    fun labelTextAndVisibility() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        p.run("set label [property_text] ${a.key}")
        val dialog = ShadowDialog.getLatestDialog() as StringDialog
        // An empty name is confirmed here; the dialog staying open shows that it was refused.
        dialog.fldString.setText("")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        assertTrue(dialog.isShowing)
        dialog.fldString.setText("Apex")
        dialog.requireViewById<View>(com.briravo.eflib.R.id.btnConfirm).performClick()
        p.idle()
        assertEquals("Apex", a.element.findSlot("ElementLabel").value.toString())
        assertTrue(a.flags.hasFlag(8))
        p.run("set label [status_invisible] [scope_visible]")
        assertFalse(a.flags.hasFlag(8))
        p.run("action undo")
        assertTrue(a.flags.hasFlag(8))
    }

    // an unknown word only brings up the reminder of the words that fit
    @Test
    fun unknownPropertyChangesNothing() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        // Neither an unknown property word nor an unknown verb may push an entry onto the undo
        // stack.
        val before = p.view.actionManager.undoStack.size
        p.run("set stroke [property_shade] ${a.key}")
        p.run("element flip ${a.key}")
        assertEquals(before, p.view.actionManager.undoStack.size)
    }
}
