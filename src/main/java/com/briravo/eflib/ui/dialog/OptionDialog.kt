/*
 * Shows a bottom-anchored, full-width dialog in which the user picks one entry from a list of
 * labels on a NumberPicker, then cancels or confirms. Callers set caption and optionNames, may
 * preselect optionIndex, show the dialog, and after it closes read result and optionIndex. Set
 * optionNames before optionIndex, because the picker clamps the index to whatever range it has at
 * that moment.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.NumberPicker
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R

@Keep
class OptionDialog(context: Context) : Dialog(context) {

    private val txtDialogTitle: AppCompatTextView
    private val fldOption: NumberPicker

    var caption: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

    // 0 = not closed yet, 1 = cancelled, 3 = confirmed
    var result: Int = 0
        private set

    /**
     * The getter reads the picker rather than the backing field, so it reports what the user
     * scrolled to. With wrapSelectorWheel off, the picker clamps a written value: with three
     * names, writing 5 yields 2.
     */
    var optionIndex: Int = -1
        get() = fldOption.value
        set(value) {
            field = value
            fldOption.value = value
        }

    var optionNames: Array<String> = emptyArray()
        set(value) {
            field = value
            // displayedValues is cleared while the range changes so the picker never has a range
            // larger than the labels array; with an empty array no labels are shown.
            fldOption.displayedValues = null
            fldOption.minValue = 0
            // This is the last label index, so four names give the range 0..3. An empty array
            // still gets the single position 0.
            fldOption.maxValue = maxOf(value.size - 1, 0)
            fldOption.displayedValues = if (value.isEmpty()) null else value
        }

    init {
        setContentView(R.layout.dialog_option)
        txtDialogTitle = requireViewById(R.id.dialogCaption)
        fldOption = requireViewById(R.id.fldOption)

        // Turned off so scrolling stops at the first and last labels, and written values are
        // clamped rather than wrapped.
        fldOption.wrapSelectorWheel = false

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
        result = 3
        dismiss()
    }
}
