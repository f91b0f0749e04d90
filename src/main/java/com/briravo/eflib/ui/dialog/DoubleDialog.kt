/*
 * Collects a Double from a text field, offers a popup of constant presets, and reports confirm or
 * cancel through result. The double setter writes the value into the field while eventFlag is
 * false, whereas presets write the field text directly. OK closes the dialog only when predicate
 * accepts the current double. A rejected value leaves the dialog open with result unchanged.
 */
package com.briravo.eflib.ui.dialog

import app.ui.listeners.DialogTextWatcher
import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupMenu
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.eflib.R
import com.briravo.eflib.android.theme.EfTheme
import com.briravo.eflib.ui.view.general.EditTextView

/**
 * Диалог ввода числа типа Double.
 *
 * Значение управляется через [double]. Дополнительно есть пресеты (например +inf, -inf, e, pi).
 * Предикат [predicate] по умолчанию отклоняет незаданное значение (-1.7976931348623157E308).
 */
@Keep
class DoubleDialog(context: Context) : Dialog(context) {

    /** Код результата диалога: 1 — отмена, 3 — подтверждение; 0, пока диалог не закрыт кнопкой. */
    var result: Int = 0
        private set

    /** Тема оформления диалога. */
    @JvmField
    val efTheme: EfTheme = EfTheme(context)

    private val txtDialogTitle: AppCompatTextView
    /** Поле ввода числового значения. */
    @JvmField
    val fldDouble: EditTextView

    /** Флаг подавления событий поля ввода при программном изменении значения. */
    @JvmField
    var eventFlag: Boolean = true

    init {
        setContentView(R.layout.dialog_double)

        txtDialogTitle = requireViewById(R.id.txtDialogTitle)
        txtDialogTitle.text = context.getString(R.string.dlg_double_title)
        fldDouble = requireViewById(R.id.fldDouble)

        fldDouble.addTextChangedListener(DialogTextWatcher(this, 1))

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

    private fun onCancel() {
        result = 1
        dismiss()
    }

    /**
     * The popup is anchored to the presets button that was clicked, and it is inflated from the
     * double presets menu each time it opens.
     */
    private fun onShowPresets(view: View) {
        val popup: PopupMenu = PopupMenu(getContext(), view)
        popup.menuInflater.inflate(R.menu.double_presets, popup.menu)
        popup.setOnMenuItemClickListener { item -> onPresetConfirm(item) }
        popup.show()
    }

    /**
     * Maps the chosen item to a constant: pi, e, the square root of 2, or positive or negative
     * infinity. Any other item gives 0.0.
     */
    private fun onPresetConfirm(item: MenuItem): Boolean {
        val mDouble =
            when (item.itemId) {
                R.id.dpPI -> { Math.PI }
                R.id.dpExp -> { Math.E }
                R.id.dpSqrt2 -> { Math.sqrt(2.0) }
                // Float infinities convert to Double infinities, so toString puts "Infinity" or
                // "-Infinity" in the field.
                R.id.dpInfinityPlus -> { Float.POSITIVE_INFINITY.toDouble() }
                R.id.dpInfinityMinus -> { Float.NEGATIVE_INFINITY.toDouble() }
                else -> { 0.0 }
            }

        // Only the field text is written here. Unlike the double setter, this neither toggles
        // eventFlag nor assigns mDouble.
        fldDouble.setText(mDouble.toString())

        return true
    }

    private fun onConfirm() {
        val valid = predicate(double)
        if (valid as Boolean) {
            result = 3
            dismiss()
        }
    }

    /** Текущее значение Double; -1.7976931348623157E308 означает незаданное значение и заменяется на 0. */
    var double: Double
        get() = mDouble
        set(value) {
            // The sentinel is replaced by 0.0, so a value set through here never equals the
            // sentinel and always passes the default predicate. For example, setting the sentinel
            // shows "0.0" in the field.
            mDouble =if (value == -1.7976931348623157E308) 0.0 else value
            eventFlag =false
            fldDouble.setText(mDouble.toString())
            eventFlag =true
        }

    /** Текущий предикат подтверждения диалога. */
    var predicate: (Double) -> Boolean = { it != -1.7976931348623157E308 }

    /**
     * Public backing store of double. Writing it directly skips the setter, so the field is not
     * refreshed. This is the only way the sentinel can reach the default predicate.
     */
    var mDouble: Double = 0.0

    /** Заголовок диалога. */
    var text: CharSequence
        get() = txtDialogTitle.text
        set(value) {
            txtDialogTitle.text = value
        }

}
