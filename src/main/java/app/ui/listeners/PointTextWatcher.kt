/*
 * Validates a point dialog's X and Y fields as the user types; kind 0 watches X and any other kind
 * watches Y. Each parsed coordinate is written straight into the dialog's shared point. The
 * predicate then judges the whole point, so both fields are recoloured together even though only
 * one changed.
 */
package app.ui.listeners

import android.text.Editable
import android.text.TextWatcher

import com.briravo.eflib.ui.dialog.PointDialog

class PointTextWatcher(val dialog: PointDialog, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }
    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            // Add on edit point X changed listener...
            0 -> with(dialog) {
                if (eventFlag) {
                    try {
                        point.x = s.toString().toDouble()
                        // The predicate sees the other coordinate as last stored, which is 0.0 if
                        // that field last held text that did not parse.
                        if (predicate.invoke(point)) {
                            fldPointX.setTextColor(efTheme.colorForeground)
                            fldPointY.setTextColor(efTheme.colorForeground)
                        }
                        else {
                            fldPointX.setTextColor(efTheme.colorForegroundInvalid)
                            fldPointY.setTextColor(efTheme.colorForegroundInvalid)
                        }
                    }
                    catch (ex: NumberFormatException) {
                        // Text that does not parse, such as an empty field, resets this coordinate
                        // to 0.0 without recolouring, so the colours still show the previous
                        // verdict.
                        point.x = 0.0
                    }
                }
            }
            // Add on edit point Y changed listener...
            else -> with(dialog) {
                if (eventFlag) {
                    try {
                        // Same steps as the X branch, applied to the Y coordinate.
                        point.y = s.toString().toDouble()
                        if (predicate.invoke(point)) {
                            fldPointX.setTextColor(efTheme.colorForeground)
                            fldPointY.setTextColor(efTheme.colorForeground)
                        }
                        else {
                            fldPointX.setTextColor(efTheme.colorForegroundInvalid)
                            fldPointY.setTextColor(efTheme.colorForegroundInvalid)
                        }
                    }
                    catch (ex: NumberFormatException) {
                        point.y = 0.0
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
