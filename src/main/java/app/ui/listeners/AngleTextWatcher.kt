/*
 * Keeps an angle dialog's degree field, radian field and slider in step as the user types; kind 0
 * watches the degree field and any other kind the radian field. Each edit converts the typed value
 * into both stored angles. It then writes the other field and the slider with the shared eventFlag
 * cleared. The watchers and seekbar listener fired by those writes therefore do nothing instead of
 * echoing back.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher

import com.briravo.eflib.ui.dialog.AngleDialog

class AngleTextWatcher(val dialog: AngleDialog, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }
    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            // Add on edit angle in degree changed listener...
            0 -> with(dialog) {
                if (eventFlag) {
                    try {
                        mDegree = s.toString().toDouble()
                        mRadian = toRadians(mDegree)
                        eventFlag = false
                        // The slider takes the degree value truncated toward zero, so 45.9 sets
                        // progress 45.
                        fldAngle.progress = mDegree.toInt()
                        fldAngleRadian.setText(mRadian.toString())
                        eventFlag = true
                    }
                    catch (ex: NumberFormatException) {
                        mDegree = 0.0
                        mRadian = 0.0
                    }
                }
            }
            // Add on edit angle in radian changed listener...
            else -> with(dialog) {
                if (eventFlag) {
                    try {
                        mRadian = s.toString().toDouble()
                        mDegree = toDegrees(mRadian)
                        eventFlag = false
                        fldAngle.progress = mDegree.toInt()
                        fldAngleDegree.setText(mDegree.toString())
                        eventFlag = true
                    }
                    catch (ex: NumberFormatException) {
                        mDegree = 0.0
                        mRadian = 0.0
                    }
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }
}
