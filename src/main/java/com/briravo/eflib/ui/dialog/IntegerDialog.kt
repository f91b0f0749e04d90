/*
 * Collects an Int from a single text field in a dialog pinned to the bottom of the screen, and
 * reports whether the value was confirmed or cancelled. The integer setter stores the value in
 * mInteger and writes it to the field while eventFlag is cleared. OK checks predicate against
 * integer before dismissing with result 3. A rejected value leaves the dialog open.
 */
package com.briravo.eflib.ui.dialog

import app.ui.listeners.DialogTextWatcher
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
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.view.general.EditTextView

/**
 * Диалог ввода целого числа.
 *
 * Значение управляется через [integer], предикат [predicate] по умолчанию
 * отклоняет незаданное значение (-2147483647).
 */
@Keep
class IntegerDialog(context: Context) : Dialog(context) {

    /** Код результата диалога: 1 — отмена, 3 — подтверждение; 0, пока диалог не закрыт кнопкой. */
    var result: Int = 0
        private set

    /** Тема оформления диалога. */
    @JvmField
    val efTheme: EfTheme = EfTheme(context)

    private val txtDialogTitle: AppCompatTextView
    /** Поле ввода целого значения. */
    @JvmField
    val fldInteger: EditTextView

    /** Флаг подавления событий поля ввода при программном изменении значения. */
    @JvmField
    var eventFlag: Boolean = true

    init {
        setContentView(R.layout.dialog_integer)

        txtDialogTitle = requireViewById(R.id.txtDialogTitle)
        txtDialogTitle.text = context.getString(R.string.dlg_integer_title)
        fldInteger = requireViewById(R.id.fldInteger)

        fldInteger.addTextChangedListener(DialogTextWatcher(this, 2))

        requireViewById<View>(R.id.btnCancel).setOnClickListener { onCancel() }
        requireViewById<View>(R.id.btnOk).setOnClickListener { onConfirm() }

        // The window, if any, is stretched to full width at the bottom. Its decor view uses the
        // theme's resolved windowBackground data as its background colour and has zero padding.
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

    /**
     * Cancel reports 1 and dismisses without consulting predicate.
     */
    private fun onCancel() {
        result = 1
        dismiss()
    }

    private fun onConfirm() {
        val valid = predicate(integer)
        if (valid as Boolean) {
            result = 3
            dismiss()
        }
    }

    /**
     * Public backing store of integer. Writing it directly bypasses the setter and leaves the
     * field text stale.
     */
    @JvmField
    var mInteger: Int = 0

    /** Текущее значение Int; -2147483647 означает незаданное значение и заменяется на 0. */
    var integer: Int
        get() = mInteger
        set(value) {
            // The sentinel becomes 0, so setting it shows "0" and the default predicate then
            // accepts it. Any other value, including Int.MIN_VALUE, is stored as given.
            mInteger = if (value == -2147483647) 0 else value
            // eventFlag is false only while setText runs, and is then restored to true regardless
            // of its earlier value.
            eventFlag = false
            fldInteger.setText(mInteger.toString())
            eventFlag = true
        }

    /** Текущий предикат подтверждения диалога. */
    var predicate: (Int) -> Boolean = { it != -2147483647 }

    /** Заголовок диалога. */
    var text: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

}
