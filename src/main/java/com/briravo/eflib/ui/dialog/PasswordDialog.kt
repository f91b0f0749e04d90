/*
 * Shows a bottom-anchored, full-width dialog that asks for a password, with cancel and confirm
 * buttons. The password setter writes the text field while eventFlag is held false. Confirming
 * runs predicate on password and closes with result 3 only when it returns true. Cancelling always
 * closes with result 1.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.annotation.Keep
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import app.ui.listeners.DialogTextWatcher

@Keep
class PasswordDialog(context: Context) : Dialog(context) {

    private val txtDialogTitle: TextView
    val fldPassword: EditText

    var text: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

    // 0 = not closed yet, 1 = cancelled, 3 = confirmed
    var result: Int = 0
        private set

    // Checked before the dialog is confirmed
    var predicate: (String) -> Boolean = { true }
    val efTheme: EfTheme = EfTheme(context)

    init {
        setContentView(R.layout.dialog_password)
        txtDialogTitle = requireViewById(R.id.dialogCaption)
        fldPassword = requireViewById(R.id.fldPassword)

        // The watcher is registered in init, before any setter can run, so text written through
        // password also reaches it.
        fldPassword.addTextChangedListener(DialogTextWatcher(this, 3))

        requireViewById<View>(R.id.btnCancel).setOnClickListener { onCancel() }
        requireViewById<View>(R.id.btnConfirm).setOnClickListener { onConfirm() }

        val win = window
        if (win != null) {
            with(win) {
                setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.BOTTOM)

                val lp = attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                    horizontalMargin = 0f
                    verticalMargin = 0f
                }

                val colorBackground = TypedValue().apply {
                    context.theme.resolveAttribute(android.R.attr.windowBackground, this, true)
                }
                // Zero padding on the decor view lets the content fill the full window width set
                // above.
                decorView.apply {
                    setBackgroundColor(colorBackground.data)
                    setPadding(0, 0, 0, 0)
                    layoutParams = lp
                }
            }
        }
    }

    var eventFlag: Boolean = true

    var mPassword: String = ""

    var password: String
        get() = mPassword
        set(value) {
            mPassword = value

            // Text watchers fire synchronously inside setText, so any watcher reading eventFlag
            // sees false for this write and true for typing.
            eventFlag = false

            fldPassword.setText(value)

            eventFlag = true
        }

    private fun onCancel() {
        result = 1
        dismiss()
    }

    private fun onConfirm() {
        // This reads mPassword, which this class changes only in the password setter. When the
        // predicate returns false, the dialog stays open and result keeps its value.
        if (predicate(password)) {
            result = 3
            dismiss()
        }
    }
}
