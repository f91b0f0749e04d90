package com.briravo.eflib.ui.view.unlock

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatEditText
import app.input.focus.PinFocusListener
import ui.pin.PinKeyListener

/**
 * Row of one-digit fields for a PIN. Each field's id is its slot index, which PinKeyListener uses
 * to store the digit in pinChars; once every slot holds a digit the PIN goes to the listener and
 * the row is cleared for the next entry.
 */
@Keep
class PinView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    companion object {
        private const val PIN_LENGTH = 4

        @JvmStatic
        fun noOpPinListener(pin: String) {
        }

        @JvmStatic
        fun selectAllOnFocus(field: EditText, view: View, hasFocus: Boolean) {
            if (hasFocus) field.selectAll()
        }
    }

    val pinChars = CharArray(PIN_LENGTH) { ' ' }
    val passwordMask = "●"
    val pinFields: Array<EditText>
    private var pinListener: (String) -> Unit = ::noOpPinListener

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        val size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48f, resources.displayMetrics).toInt()
        pinFields = Array(PIN_LENGTH) { index ->
            AppCompatEditText(context).apply {
                id = index
                gravity = Gravity.CENTER
                isSaveEnabled = false
                filters = arrayOf(InputFilter.LengthFilter(1))
                keyListener = PinKeyListener(this@PinView)
                onFocusChangeListener = PinFocusListener(this, 0)
                this@PinView.addView(this, LayoutParams(size, LayoutParams.WRAP_CONTENT))
            }
        }
    }

    fun setPinListener(listener: (String) -> Unit) {
        pinListener = listener
    }

    fun focusNext(index: Int) {
        if (index + 1 < pinFields.size) pinFields[index + 1].requestFocus()
    }

    fun focusPrevious(index: Int) {
        if (index > 0) pinFields[index - 1].requestFocus()
    }

    /**
     * Hands the PIN to the listener once every slot holds a digit, after clearing the row.
     */
    fun checkPin() {
        if (pinChars.any { it == ' ' }) return
        val pin = String(pinChars)
        pinChars.fill(' ')
        pinFields.forEach { it.setText("") }
        pinFields[0].requestFocus()
        pinListener(pin)
    }
}
