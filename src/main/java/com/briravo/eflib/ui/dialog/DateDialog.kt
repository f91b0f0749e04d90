/*
 * Wraps a DatePicker in a dialog pinned to the bottom of the screen. It converts between the
 * picker and a year-month-day string whose numbers have no zero padding. Cancel and OK each set
 * result and dismiss. Reading date does not depend on which button was pressed.
 */
package com.briravo.eflib.ui.dialog

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.DatePicker
import androidx.annotation.Keep
import com.briravo.eflib.R

/**
 * Диалог выбора даты.
 *
 * Позволяет задавать и считывать дату как строку формата `yyyy-M-d` через свойство [date].
 */
@Keep
class DateDialog(context: Context) : Dialog(context) {

    /** Код результата диалога: 1 — отмена, 3 — подтверждение; 0, пока диалог не закрыт кнопкой. */
    var result: Int = 0
        private set

    private val fldDialogDate: DatePicker

    init {
        setContentView(R.layout.dialog_date)

        fldDialogDate = requireViewById(R.id.fldDate)

        requireViewById<View>(R.id.btnCancel).setOnClickListener { onCancel() }
        requireViewById<View>(R.id.btnOk).setOnClickListener { onConfirm() }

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

    /**
     * Result 3 marks confirmation, matching the OK code used by the other dialogs.
     */
    private fun onConfirm() {
        result = 3
        dismiss()
    }


    /**
     * Текущая дата в формате `yyyy-M-d`.
     *
     * Сеттер принимает строку в том же формате и инициализирует внутренний [fldDialogDate].
     */
    var date: String
        get() {
            // DatePicker months are zero-based, so one is added; a picker month index of 2 is
            // written as 3.
            return "${fldDialogDate.year.toString()}-${fldDialogDate.month + 1}-${fldDialogDate.dayOfMonth}"
        }
        set(value){
            val wordsArr  = value.split('-')
            // A string with fewer than three parts leaves the picker unchanged, and any parts
            // after the third are ignored. A non-numeric part makes toInt throw
            // NumberFormatException.
            if (2 < wordsArr.size) {
                val y = wordsArr[0].toInt()
                val m = wordsArr[1].toInt() - 1
                val d = wordsArr[2].toInt()
                // The reverse shift turns a string month part of 3 into picker index 2. Passing
                // null registers no date-change listener.
                fldDialogDate.init( y, m, d, null )
            }
        }

}
