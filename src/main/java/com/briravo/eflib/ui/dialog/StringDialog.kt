/*
 * Shows a bottom-anchored, full-width dialog for entering a line of text, titled by default with
 * the enter_text string resource. The string setter fills the field while eventFlag is false.
 * Confirming runs predicate on string and closes with result 3 only when it returns true.
 * Cancelling closes with result 1.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.view.general.EditTextView
import app.ui.listeners.DialogTextWatcher

@Keep
class StringDialog (context: Context) : Dialog(context) {

    private val txtDialogTitle: TextView
    val fldString: EditTextView

    var caption: CharSequence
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

    var eventFlag: Boolean = true

    var mString: String = ""

    var string: String
        get() = mString
        set(value) {
            mString = value

            eventFlag = false

            // Text watchers run synchronously inside setText, so any watcher reading eventFlag
            // sees false for this write.
            fldString.setText(value)

            eventFlag = true
        }

    init {
        setContentView(R.layout.dialog_string)
        txtDialogTitle = requireViewById(R.id.dialogCaption)
        // This runs right after the title view is found and before caption can be written, so a
        // caption assigned later replaces this default.
        txtDialogTitle.text = context.getString(R.string.enter_text)
        fldString = requireViewById(R.id.fldString)

        fldString.addTextChangedListener(DialogTextWatcher(this, 4))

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
                    // The theme's windowBackground is resolved with references followed, and its
                    // data is then painted as a plain colour on the decor view.
                    context.theme.resolveAttribute(android.R.attr.windowBackground, this, true)
                }
                decorView.apply {
                    setBackgroundColor(colorBackground.data)
                    setPadding(0, 0, 0, 0)
                    layoutParams = lp
                }
            }
        }
    }

    private fun onCancel() {
        result = 1
        dismiss()
    }

    private fun onConfirm() {
        // string returns mString, which this class sets only in the string setter. When the
        // predicate returns false, the dialog stays open and result is unchanged.
        if (predicate(string)) {
            result = 3
            dismiss()
        }
    }
}
