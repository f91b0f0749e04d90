/*
 * Checks that DoubleDialog returns a typed number on OK, and that a value its predicate refuses
 * leaves the result at 0 until Cancel sets it to 1.
 */
package com.briravo.eflib.ui.dialog

import android.app.Application
import android.view.ContextThemeWrapper
import android.view.View
import com.briravo.eflib.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DoubleDialogTest {

    /**
     * Each call builds a new dialog on a newly themed context, so the two tests share no dialog
     * state.
     */
    private fun dialog() = DoubleDialog(ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_AppTheme))

    @Test
    fun typedValueIsConfirmed() {
        val dialog = dialog()
        dialog.fldDouble.setText("2.5")
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        assertEquals(3, dialog.result)
        // 2.5 is exact in binary floating point, so a delta of 0.0 demands an exact parse.
        assertEquals(2.5, dialog.double, 0.0)
    }

    @Test
    fun rejectedValueKeepsTheDialogOpen() {
        val dialog = dialog()
        // The predicate is set before OK is clicked. -1 fails `it >= 0`, so the confirm is refused
        // and the result stays 0.
        dialog.predicate = { it >= 0 }
        dialog.fldDouble.setText("-1")
        dialog.requireViewById<View>(R.id.btnOk).performClick()
        assertEquals(0, dialog.result)
        // Cancel still works after a refused confirm, and it sets the result to 1.
        dialog.requireViewById<View>(R.id.btnCancel).performClick()
        assertEquals(1, dialog.result)
    }
}
