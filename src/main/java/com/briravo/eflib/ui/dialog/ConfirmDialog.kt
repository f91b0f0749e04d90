/*
 * Shows a full-width confirmation dialog pinned to the bottom of the screen. Each visible button
 * stores its own result code and then dismisses the dialog. The caller sets the title, the message
 * and the button mask through properties, shows the dialog, and reads result after it closes. Only
 * the button handlers assign result, so it stays 0 if the dialog is dismissed any other way.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R

/**
 * Диалог подтверждения с настраиваемыми кнопками.
 *
 * Нажатая кнопка сохраняется в [result], набор видимых кнопок задается битовой маской [buttons].
 *
 * Кнопки (бит маски -> значение [result]):
 * - Cancel (1) -> 1
 * - Ignore (2) -> 2
 * - OK (4) -> 3
 */
@Keep
class ConfirmDialog(context: Context) : Dialog(context) {

    /** Код результата диалога; 0, пока ни одна кнопка не нажата. */
    var result: Int = 0
        private set

    private val txtDialogTitle: AppCompatTextView
    private val txtMessage: AppCompatTextView

    private val btnCancel: AppCompatTextView

    private val btnIgnore: AppCompatTextView

    private val btnConfirm: AppCompatTextView

    init {
        setContentView(R.layout.dialog_confirm)

        txtDialogTitle = requireViewById(R.id.txtDialogTitle)
        txtMessage = requireViewById(R.id.txtMessage)

        btnCancel = requireViewById(R.id.btnCancel)
        btnCancel.setOnClickListener { onCancel() }

        btnIgnore = requireViewById(R.id.btnIgnore)
        btnIgnore.setOnClickListener { onIgnore() }
        // The buttons initializer below stores 5 without running its setter, so Ignore is hidden
        // here to match that default mask.
        btnIgnore.visibility = View.GONE

        btnConfirm = requireViewById(R.id.btnOk)
        btnConfirm.setOnClickListener { onConfirm() }

        // The window is null-checked. When present, it is stretched to full width with wrapped
        // height and pinned to the bottom edge. Its decor view uses the theme's resolved
        // windowBackground data as a solid colour and has its padding removed.
        this.window?.let {
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            it.setGravity(Gravity.BOTTOM)
            val attributes: WindowManager.LayoutParams = it.attributes
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
            attributes.horizontalMargin = 0.0f
            attributes.verticalMargin = 0.0f

            val outValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.windowBackground, outValue, true)
            val decorView: View = it.decorView
            decorView.setBackgroundColor(outValue.data)
            decorView.setPadding(0, 0, 0, 0)
            decorView.layoutParams = attributes
        }
    }

    private fun onCancel() {
        result = 1
        dismiss()
    }

    private fun onIgnore() {
        result = 2
        dismiss()
    }

    var message: CharSequence
        get() = txtMessage.text
        set(value) {
            txtMessage.text = value
        }

    /**
     * OK reports 3 here, not its mask bit value of 4.
     */
    private fun onConfirm() {
        result = 3
        dismiss()
    }

    /** Битовая маска видимых кнопок: 1 — Cancel, 2 — Ignore, 4 — OK (по умолчанию Cancel и OK). */
    var buttons: Int = 5
        set(value) {
            // Each bit is tested on its own. For example, 6 (2|4) shows Ignore and OK and hides
            // Cancel. A mask of 0 hides all three, leaving no button that can set result.
            field = value
            btnCancel.visibility = if (value and 1 == 1) View.VISIBLE else View.GONE
            btnIgnore.visibility = if (value and 2 == 2) View.VISIBLE else View.GONE
            btnConfirm.visibility = if (value and 4 == 4) View.VISIBLE else View.GONE
        }

    /** Заголовок диалога. */
    var text: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

}
