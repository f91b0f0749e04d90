/*
 * Lets the user pick an integer within an adjustable range through a text field, a seek bar and a
 * preset popup menu, and records whether the choice was confirmed or cancelled. The rangeMin and
 * rangeMax setters push the range bounds to the seek bar and to the min/max labels. The counting
 * setter writes the value to both input views while eventFlag is cleared. Presets reset the range
 * and the value together. OK closes the dialog only when predicate accepts the current value;
 * otherwise the dialog stays open and result is unchanged.
 */
package com.briravo.eflib.ui.dialog

import app.ui.listeners.DialogTextWatcher
import app.ui.listeners.SeekBarListener
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme

/**
 * Диалог ввода целого числа в заданном диапазоне.
 *
 * Значение задается/читается через [counting], границы диапазона — через [rangeMin] и [rangeMax].
 * Предикат [predicate] по умолчанию проверяет, что [counting] входит в диапазон.
 */
@Keep
class CountingDialog(context: Context) : Dialog(context) {

    /** Код результата диалога: 1 — отмена, 3 — подтверждение; 0, пока диалог не закрыт кнопкой. */
    var result: Int = 0
        private set

    /** Тема оформления диалога. */
    @JvmField
    val efTheme: EfTheme = EfTheme(context)

    private val txtDialogTitle: AppCompatTextView
    private val txtCountingMin: AppCompatTextView
    private val txtCountingMax: AppCompatTextView
    /** Поле ввода значения счетчика. */
    @JvmField
    val fldCounting: AppCompatEditText
    /** Ползунок для быстрого выбора значения в диапазоне. */
    @JvmField
    val skbCounting: AppCompatSeekBar

    init {
        setContentView(R.layout.dialog_counting)

        txtDialogTitle = requireViewById(R.id.txtDialogTitle)
        txtDialogTitle.text = context.getString(R.string.dlg_counting_title)
        txtCountingMin = requireViewById(R.id.txtMin)
        txtCountingMax = requireViewById(R.id.txtMax)
        fldCounting = requireViewById(R.id.fldCounting)
        skbCounting = requireViewById(R.id.skbCounting)

        fldCounting.addTextChangedListener(DialogTextWatcher(this, 0))

        skbCounting.setOnSeekBarChangeListener(SeekBarListener(this, 1))

        requireViewById<View>(R.id.btnPresets).setOnClickListener { view -> onShowPresets(view) }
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

    /** Флаг подавления событий поля ввода и ползунка при программном изменении значения. */
    @JvmField
    var eventFlag: Boolean = true

    /** Нижняя граница допустимого диапазона. */
    var rangeMin: Int = 1
        set(value) {
            // The initial values 1 and 100 are stored without calling these setters. The seek bar
            // limits and labels therefore keep their layout values until rangeMin and rangeMax are
            // assigned.
            field = value
            skbCounting.min =field
            txtCountingMin.text =value.toString()
        }

    /** Верхняя граница допустимого диапазона. */
    var rangeMax: Int = 100
        set(value) {
            field = value
            skbCounting.max =field
            txtCountingMax.text =value.toString()
        }

    /** Текущее значение счетчика; -2147483647 означает незаданное значение и заменяется на [rangeMin]. */
    var counting: Int
        get() = mCounting
        set(value) {
            // The sentinel maps to rangeMin, so the stored value is always a real number. Any
            // other value is kept as given, even when it is outside the range.
            mCounting = if (value == -2147483647) rangeMin else value
            eventFlag =false
            // An out-of-range value still appears in the text field, but the seek bar is parked at
            // rangeMin. With range 1..100, counting = 150 puts the bar at 1 and the field at
            // "150", and the default predicate then rejects OK.
            if (rangeMin <= mCounting && mCounting <= rangeMax) {
                skbCounting.progress = mCounting
                fldCounting.setText(mCounting.toString())
            } else {
                skbCounting.progress = rangeMin
                fldCounting.setText(mCounting.toString())
            }
            eventFlag =true
        }

    /** Текущий предикат подтверждения диалога; по умолчанию проверяет, что [counting] в диапазоне. */
    var predicate: (Int) -> Boolean = { rangeMin <= counting && counting <= rangeMax }
    /**
     * Backing store read by counting. Assigning it directly bypasses the setter, so neither the
     * seek bar nor the field is updated.
     */
    @JvmField
    var mCounting: Int = 1

    private fun onCancel() {
        result = 1
        dismiss()
    }

    private fun onShowPresets(view: View) {
        val popup: PopupMenu = PopupMenu(getContext(), view)
        popup.menuInflater.inflate(R.menu.counting_presets, popup.menu)
        popup.setOnMenuItemClickListener { item -> onPresetConfirm(item) }
        popup.show()
    }

    /**
     * The Joker item switches to range 3..50 with value 5. Every other item restores range 1..100
     * with value 1.
     */
    private fun onPresetConfirm(item: MenuItem): Boolean {
        eventFlag =false

        when (item.itemId) {
            R.id.ctpJOKER -> {
                rangeMin = 3
                rangeMax = 50
                mCounting = 5
                skbCounting.min = rangeMin
                skbCounting.max = rangeMax
            }
            else -> {
                rangeMin = 1
                rangeMax = 100
                mCounting = 1
                skbCounting.min = rangeMin
                skbCounting.max = rangeMax
            }
        }

        // Routing through the counting setter pushes the preset value into the seek bar and the
        // text field. The setter sets eventFlag back to true before this method does.
        counting = mCounting
        fldCounting.setTextColor(Color.BLACK)

        eventFlag =true

        // Returning true tells PopupMenu that the click was handled.
        return true
    }

    private fun onConfirm() {
        // If predicate returns false, nothing happens: the dialog stays open and result keeps its
        // previous value.
        val valid = predicate(counting)
        if (valid as Boolean) {
            result = 3
            dismiss()
        }
    }

    /** Заголовок диалога. */
    var caption: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

}
