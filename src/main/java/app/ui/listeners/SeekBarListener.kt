/*
 * Reacts to slider moves in angle dialogs (kind 0) and counting dialogs (any other kind). It
 * copies the slider position into the stored value and the text fields. Updates are skipped while
 * the dialog's eventFlag is false, so progress set by the text watchers does not loop back.
 * fromUser is not checked.
 */
package app.ui.listeners

import android.app.Dialog
import android.widget.SeekBar

import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.CountingDialog

class SeekBarListener(val dialog: Dialog, val kind: Int) : SeekBar.OnSeekBarChangeListener {
    override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
        when(kind) {
            // Add on dialog angle change listener...
            0 -> with(dialog as AngleDialog) {
                if (eventFlag) {
                    mDegree = progress.toDouble()
                    mRadian = toRadians(mDegree)
                    // Clearing the flag stops the angle text watchers from reparsing the text
                    // written here. The validity check uses the radian value.
                    eventFlag = false
                    fldAngleDegree.setText(mDegree.toString())
                    fldAngleRadian.setText(mRadian.toString())
                    if (predicate.invoke(mRadian)) {
                        fldAngleDegree.setTextColor(efTheme.colorForeground)
                        fldAngleRadian.setTextColor(efTheme.colorForeground)
                    }
                    else {
                        fldAngleDegree.setTextColor(efTheme.colorForegroundInvalid)
                        fldAngleRadian.setTextColor(efTheme.colorForegroundInvalid)
                    }
                    eventFlag = true
                }
            }
            // Set on dialog counting change listener...
            else -> with(dialog as CountingDialog ) {
                if (eventFlag) {
                    mCounting = progress
                    // Only the value and the text are updated here. The counting text watcher's
                    // predicate and colouring do not run because the flag is off.
                    eventFlag = false
                    fldCounting.setText(progress.toString())
                    eventFlag = true
                }
            }
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }

    override fun onStopTrackingTouch(seekBar: SeekBar) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }
}
