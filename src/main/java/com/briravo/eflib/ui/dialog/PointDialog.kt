/*
 * Shows a bottom-anchored, full-width dialog for entering a PointD through two text fields, with a
 * presets popup and cancel and confirm buttons. Writing point normalizes the value and fills both
 * fields while eventFlag is false. Each field gets its own PointTextWatcher, and the two are told
 * apart by the second argument. Confirming passes point to predicate, which by default accepts
 * only valid points, and closes with result 3 only on success.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.ui.view.general.EditTextView
import app.ui.listeners.PointTextWatcher

@Keep
class PointDialog(context: Context) : Dialog(context) {

    private val txtDialogTitle: AppCompatTextView
    val fldPointX: EditTextView
    val fldPointY: EditTextView

    var text: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

    // 0 = not closed yet, 1 = cancelled, 3 = confirmed
    var result: Int = 0
        private set

    // Checked before the dialog is confirmed
    var predicate: (PointD) -> Boolean = { pointD -> pointD.isValid() }
    val efTheme: EfTheme = EfTheme(context)

    var eventFlag = true

    var point: PointD = PointD.empty()
        set(value) {
            // An invalid point is stored as PointD.zero(), so this setter never puts an invalid
            // value into the fields.
            field = if (value.isValid()) value else PointD.zero()

            // Watchers fire synchronously inside setText, so any watcher that reads eventFlag sees
            // false for both writes.
            eventFlag = false

            // Double.toString gives text such as 1.5 or 2.0, so a whole number still shows a
            // decimal point.
            fldPointX.setText(field.x.toString())
            fldPointY.setText(field.y.toString())

            eventFlag = true
        }

    init {
        setContentView(R.layout.dialog_point)
        txtDialogTitle = requireViewById(R.id.dialogCaption)
        fldPointX = requireViewById(R.id.fldPointX)
        fldPointY = requireViewById(R.id.fldPointY)

        fldPointX.addTextChangedListener(PointTextWatcher(this, 0))
        fldPointY.addTextChangedListener(PointTextWatcher(this, 1))

        requireViewById<View>(R.id.btnPresets).setOnClickListener { view -> onShowPresets(view) }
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
        // The predicate sees the stored point, not the raw field text. When it returns false, the
        // dialog stays open and result keeps its value.
        if (predicate(point)) {
            result = 3
            dismiss()
        }
    }

    private fun onPresetConfirm(item: MenuItem): Boolean {
        if (item.itemId == R.id.mnuPresetZero) {
            fldPointX.setText("0.0")
            fldPointY.setText("0.0")
        } else {
            fldPointX.setText("0.0")
            fldPointY.setText("0.0")
        }
        // Returning true tells PopupMenu that the click was handled.
        return true
    }

    private fun onShowPresets(view: View) {
        // The popup is anchored to the presets button that was clicked and is filled from the
        // menu_point_presets resource.
        val menu = PopupMenu(context, view)
        menu.menuInflater.inflate(R.menu.menu_point_presets, menu.menu)
        menu.setOnMenuItemClickListener { item -> onPresetConfirm(item) }
        menu.show()
    }
}
