package app.dialogs

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.briravo.easygeom.PainterDriver
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The action sheets of the painter (DR7 to DR11): one element, the selection, the visible and hidden elements, scope lists. */
@RunWith(RobolectricTestRunner::class)
class ElementDialogTest {

    @Before
    fun accept() = App.instance.agreementAccept()

    private fun latest() = ShadowDialog.getLatestDialog()

    private fun label(element: app.element.GeometryElement) = element.element.findSlot("ElementLabel").value.toString()

    private fun shown(dialog: android.app.Dialog, id: Int) = dialog.requireViewById<View>(id).visibility == View.VISIBLE

    // the rows of a list dialog as laid out on screen
    private fun rows(p: PainterDriver, list: RecyclerView): List<View> {
        val root = list.rootView
        // The width is fixed at 1080 and the height capped at 1500, because the RecyclerView has
        // children only after a layout pass.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1500, View.MeasureSpec.AT_MOST))
        root.layout(0, 0, 1080, root.measuredHeight)
        // idle lets pending work from the layout settle before the children are read.
        p.idle()
        // Only the rows that were laid out are returned, not every adapter item.
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun text(row: View) = row.requireViewById<TextView>(R.id.item_element_list_title_textView).text.toString()

    // DR7, EM9: the sheet of the current point is titled by its label, offers point size but no stroke; "删除" removes the point
    @Test
    fun sheetOfOnePointRemovesIt() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        p.run("element manage [scope_current]")
        val dialog = latest() as ElementDialog
        assertEquals(label(a), dialog.requireViewById<TextView>(R.id.dialog_caption).text.toString())
        assertTrue(shown(dialog, R.id.btn_plus))
        assertFalse(shown(dialog, R.id.btn_minus))
        // Buttons are clicked by their shown text, so these strings must match the sheet's labels.
        p.click(dialog.window!!.decorView, "删除")
        assertFalse(dialog.isShowing)
        assertFalse(p.store.keyMap.containsKey(a.key))
    }

    // DR7: the sheet of a segment offers stroke colour, not point size; its buttons hide the segment and open the colour dialog
    @Test
    fun sheetOfOneSegmentHidesAndRestyles() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        p.run("element manage [scope_current]")
        var dialog = latest() as ElementDialog
        assertFalse(shown(dialog, R.id.btn_plus))
        p.click(dialog.window!!.decorView, "颜色")
        assertTrue(latest() is ColorDialog)
        // Closed before the sheet is opened again for its second button.
        latest().dismiss()
        p.run("element manage [scope_current]")
        dialog = latest() as ElementDialog
        p.click(dialog.window!!.decorView, "隐藏")
        assertTrue(segment.flags.hasFlag(1))
    }

    // DR8, GT56: the sheet of the selection measures the distance of two selected points, and deselects them
    @Test
    fun sheetOfSelectionMeasuresDistance() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        p.select(a, b)
        p.run("element manage [scope_selected]")
        // Taken just before the click, so only the measurement counts as added.
        val before = p.store.keyMap.keys.toSet()
        p.click(latest().window!!.decorView, "测量距离")
        val measured = p.added(before)
        assertEquals(1, measured.size)
        assertEquals(987139, measured[0].element.styleBits)
        // The sheet is reopened with the same two points selected.
        p.select(a, b)
        p.run("element manage [scope_selected]")
        p.click(latest().window!!.decorView, "取消选择")
        assertEquals(emptyList<Any>(), p.store.selectSet)
    }

    // DR9, EM16: the sheet of the visible elements selects them all, and opens the text size dialog for them
    @Test
    fun sheetOfVisibleSelectsAll() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        p.run("element manage [scope_visible]")
        p.click(latest().window!!.decorView, "选择")
        assertEquals(setOf(a, b), p.store.selectSet.toSet())
        // The size check also rules out duplicates that the set comparison would hide.
        assertEquals(2, p.store.selectSet.size)
        p.run("element manage [scope_visible]")
        p.click(latest().window!!.decorView, "文字大小")
        val size = latest() as CountingDialog
        assertEquals(p.activity.getString(R.string.textbox_prompt_size), size.caption.toString())
    }

    // DR10, EM4: the hidden elements are listed; the tapped one shows again when the list closes, the other stays hidden
    @Test
    fun hiddenListRestoresTappedElement() {
        val p = PainterDriver()
        val a = p.point(300f, 400f)
        val b = p.point(700f, 400f)
        p.run("element hide ${a.key}")
        p.run("element hide ${b.key}")
        p.run("element manage [scope_hidden]")
        val dialog = latest() as HiddenElementsDialog
        val list = dialog.requireViewById<RecyclerView>(R.id.recyclerview)
        // The row is chosen by its label text, not its position, so list order does not matter
        // here.
        val row = rows(p, list).first { text(it) == label(b) }
        assertEquals(2, list.adapter!!.itemCount)
        row.performClick()
        p.click(dialog.window!!.decorView, "关闭")
        // a was not tapped, so it stays hidden after the list closes.
        assertTrue(a.flags.hasFlag(1))
        assertFalse(b.flags.hasFlag(1))
    }

    // DR11, EM8: the point list is titled and holds the points only; a tapped item becomes the element of the parameter bar
    @Test
    fun scopeListOfPoints() {
        val p = PainterDriver()
        val segment = p.segment(500f, 500f, 700f, 900f)
        // Taken before the list opens, from the same query the rows are checked against.
        val first = p.store.getByType(65536).first()
        p.run("element list [scope_point]")
        val dialog = latest() as ListPopupDialog
        assertEquals(p.activity.getString(R.string.scope_point), dialog.requireViewById<TextView>(R.id.scope_dialog_title).text.toString())
        val list = dialog.requireViewById<RecyclerView>(R.id.scope_recycler_view)
        val rows = rows(p, list)
        // The row order must equal the order getByType returns.
        assertEquals(p.store.getByType(65536).map { label(it) }, rows.map { text(it) })
        assertFalse(rows.map { text(it) }.contains(label(segment)))
        rows.first { text(it) == label(first) }.performClick()
        // idle lets the click's dismissal and the bar update run before the asserts.
        p.idle()
        assertFalse(dialog.isShowing)
        val bar = p.activity.valueView as ViewGroup
        // The bar is searched for any TextView carrying the label, wherever it sits.
        assertTrue((0 until bar.childCount).map { bar.getChildAt(it) }.any { it is TextView && it.text.toString() == label(first) })
    }
}
