/*
 * Drives each input dialog under Robolectric by typing into its fields and clicking its buttons by
 * id, then reads back the dialog's result code and value. Across these tests a successful confirm
 * leaves result 3, cancel leaves 1, the ignore button leaves 2, and a confirm that the dialog's
 * predicate refuses leaves 0.
 */
package com.briravo.eflib.ui.dialog

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import com.briravo.eflib.R
import com.briravo.eflib.math.structure.PointD
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowPopupMenu

/** The input dialogs offered to callers (UI1, UI4, UI6, UI8, UI9, UI11, UI12): what the user enters is what OK hands back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DialogsTest {

    /**
     * Wrapping the application in R.style.Theme_AppTheme builds every dialog under the library
     * theme. JUnit makes a new instance per test, so each test gets its own context.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppTheme)

    @Test
    fun angleTypedInDegreesIsReturnedInRadians() {
        val dialog = AngleDialog(context)
        dialog.fldAngleDegree.setText("90")
        dialog.requireViewById<View>(R.id.btn_dialog_accept).performClick()
        // 90 typed degrees is π/2 ≈ 1.5708 radians. The 1e-9 tolerance absorbs rounding in the
        // degree-to-radian conversion.
        assertEquals(3, dialog.result)
        assertEquals(Math.PI / 2, dialog.getRadian(), 1e-9)
    }

    @Test
    fun confirmShowsOnlyTheMaskedButtonsAndIgnoreIsItsOwnResult() {
        val dialog = ConfirmDialog(context)
        // The mask is a bitwise OR of button flags. OK is not in it, so its button must be GONE
        // while Ignore stays clickable.
        dialog.buttons = DialogButtons.CANCEL or DialogButtons.IGNORE
        assertEquals(View.GONE, dialog.requireViewById<View>(R.id.btnOk).visibility)
        dialog.requireViewById<View>(R.id.btnIgnore).performClick()
        assertEquals(2, dialog.result)
    }

    @Test
    fun countingPresetIsShownInTheField() {
        val dialog = CountingDialog(context)
        dialog.requireViewById<View>(R.id.btnPresets).performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The presets button opens a PopupMenu, and the shadow returns the newest one. Its click
        // listener is called directly with the ctpJOKER item, as a user's pick would do.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.ctpJOKER))
        assertEquals(5, dialog.counting)
        // The preset must reach both the counting value and the visible text field.
        assertEquals("5", dialog.fldCounting.text.toString())
    }

    @Test
    fun dateKeepsTheDayItWasGiven() {
        val dialog = DateDialog(context)
        // This is a leap day written without zero padding. After OK the same text must come back,
        // unchanged.
        dialog.date = "2024-2-29"
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        assertEquals(3, dialog.result)
        assertEquals("2024-2-29", dialog.date)
    }

    @Test
    fun integerTypedIsConfirmedAndCancelLeavesResultOne() {
        val dialog = IntegerDialog(context)
        dialog.fldInteger.setText("42")
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        assertEquals(3, dialog.result)
        assertEquals(42, dialog.integer)
        // A fresh dialog makes the cancel path run with nothing typed and no earlier result.
        val cancelled = IntegerDialog(context)
        cancelled.requireViewById<View>(R.id.btnCancel).performClick()
        assertEquals(1, cancelled.result)
    }

    @Test
    fun optionPicksAnIndexOfTheNames() {
        val dialog = OptionDialog(context)
        dialog.optionNames = arrayOf("男", "女", "保密")
        // The names are set before the index. Index 2 is the last of three names, so it is in
        // range.
        dialog.optionIndex = 2
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(3, dialog.result)
        assertEquals(2, dialog.optionIndex)
    }

    @Test
    fun pointTypedIsConfirmedAndARejectedPointKeepsTheDialogOpen() {
        val dialog = PointDialog(context)
        dialog.fldPointX.setText("1.5")
        dialog.fldPointY.setText("-2")
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(3, dialog.result)
        assertEquals(1.5, dialog.point.x, 0.0)
        assertEquals(-2.0, dialog.point.y, 0.0)
        val rejected = PointDialog(context)
        // The predicate sees the parsed point. x = -1 fails it, so confirm leaves the result at 0.
        // Y is left untyped because only x is checked.
        rejected.predicate = { it.x >= 0 }
        rejected.fldPointX.setText("-1")
        rejected.requireViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(0, rejected.result)
    }

    @Test
    fun stringIsCheckedByItsValidator() {
        val dialog = StringDialog(context)
        dialog.predicate = { it.isNotEmpty() }
        // An empty field fails isNotEmpty, so the result stays 0. The same dialog then accepts
        // "A1", which shows that a refusal does not end it.
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(0, dialog.result)
        dialog.fldString.setText("A1")
        dialog.requireViewById<View>(R.id.btnConfirm).performClick()
        assertEquals(3, dialog.result)
        assertEquals("A1", dialog.string)
    }
}
