/*
 * Validates what the user types into counting, double, integer, password and string dialogs; any
 * kind above 3 is treated as a string dialog. Each change is parsed into the dialog's stored value
 * and judged by the dialog's predicate. The field then switches to the normal or the invalid
 * foreground colour. Changes are ignored while the dialog's eventFlag is false, which lets code
 * that writes a field clear the flag first, as the seekbar listener does.
 */
package app.ui.listeners

import android.app.Dialog
import android.text.Editable
import android.text.TextWatcher

import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.IntegerDialog
import com.briravo.eflib.ui.dialog.PasswordDialog
import com.briravo.eflib.ui.dialog.StringDialog

class DialogTextWatcher(val dialog: Dialog, val kind: Int) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            1 -> { /* Nothing to do ... */ }
            2 -> { /* Nothing to do ... */ }
            3 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        when(kind) {
            // Add on dialog counting text changed listener...
            0 -> with(dialog as CountingDialog) {
                if (eventFlag) {
                    try {
                        mCounting = s.toString().toInt()
                        // The flag is cleared while the slider moves so the seekbar listener does
                        // not write the number back into this field. A rejected count parks the
                        // slider at 0.
                        eventFlag = false
                        if (predicate.invoke(mCounting)) {
                            skbCounting.progress = mCounting
                            fldCounting.setTextColor(efTheme.colorForeground)
                        }
                        else {
                            skbCounting.progress = 0
                            fldCounting.setTextColor(efTheme.colorForegroundInvalid)
                        }
                        eventFlag = true
                    }
                    catch (ex: NumberFormatException) {
                        mCounting = rangeMin
                    }
                }
            }
            // Add on dialog double text changed listener...
            1 -> with(dialog as DoubleDialog) {
                if (eventFlag) {
                    try {
                        mDouble = s.toString().toDouble()
                        if (predicate.invoke(mDouble)) fldDouble.setTextColor(efTheme.colorForeground)
                        else fldDouble.setTextColor(efTheme.colorForegroundInvalid)
                    }
                    catch (ex: NumberFormatException) {
                        // Empty or partial text, such as a lone minus sign, stores 0.0 and keeps
                        // the previous colour. Text like 1e3 parses as 1000.0.
                        mDouble = 0.0
                    }
                }
            }
            // Add on dialog integer text changed listener...
            2 -> with(dialog as IntegerDialog) {
                if (eventFlag) {
                    try {
                        // Unlike the double branch, a failed parse here keeps the previous
                        // mInteger, so typing a lone minus sign leaves the last valid number
                        // stored.
                        mInteger = s.toString().toInt()
                        if (predicate.invoke(mInteger)) fldInteger.setTextColor(efTheme.colorForeground)
                        else fldInteger.setTextColor(efTheme.colorForegroundInvalid)
                    }
                    catch (ex: NumberFormatException) {
                        // Do nothing ...
                    }
                }
            }
            // Add on dialog password text changed listener...
            3 -> with(dialog as PasswordDialog) {
                if (eventFlag) {
                    // Text cannot fail here, so every change, including clearing the field,
                    // reaches the predicate.
                    mPassword = s.toString()
                    if (predicate.invoke(mPassword)) fldPassword.setTextColor(efTheme.colorForeground)
                    else fldPassword.setTextColor(efTheme.colorForegroundInvalid)
                }
            }
            // Add on dialog string text changed listener...
            else -> with(dialog as StringDialog) {
                if (eventFlag) {
                    mString = s.toString()
                    if (predicate.invoke(mString)) fldString.setTextColor(efTheme.colorForeground)
                    else fldString.setTextColor(efTheme.colorForegroundInvalid)
                }
            }
        }
    }

    override fun afterTextChanged(s: Editable) {
        when(kind) {
            0 -> { /* Nothing to do ... */ }
            1 -> { /* Nothing to do ... */ }
            2 -> { /* Nothing to do ... */ }
            3 -> { /* Nothing to do ... */ }
            else -> { /* Nothing to do ... */ }
        }
    }
}
