/*
 * Key listener for one PinView field, where the field's view id is its index into pinChars and
 * pinFields. Every key event is consumed, but only key-up changes state.
 */
package ui.pin

import android.text.Editable
import android.text.method.KeyListener
import android.view.KeyEvent
import android.view.View
import com.briravo.eflib.ui.view.unlock.PinView

class PinKeyListener(private val pinView: PinView) : KeyListener {
    override fun getInputType(): Int = 18 // TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD
    override fun clearMetaKeyState(view: View, content: Editable, metaState: Int) {
    }

    override fun onKeyDown(view: View, text: Editable, keyCode: Int, event: KeyEvent): Boolean = true
    override fun onKeyOther(view: View, text: Editable, event: KeyEvent): Boolean = true
    override fun onKeyUp(view: View, text: Editable, keyCode: Int, event: KeyEvent): Boolean {
        // The id is used directly as an array index, so field ids must run from 0 up to the PIN
        // length minus one.
        val id = view.id
        // Adding 41 maps KEYCODE_0 (7) to 48 and KEYCODE_9 (16) to 57; for example KEYCODE_5 (12)
        // becomes 53, which is '5'.
        when (keyCode) {
            in 7..16 -> {
                // KEYCODE_0..KEYCODE_9 map to '0'..'9'
                pinView.pinChars[id] = (keyCode + 41).toChar()
                pinView.pinFields[id].setText(pinView.passwordMask)
                pinView.focusNext(id)
                // The check runs after every digit, so it always sees this field filled.
                pinView.checkPin()
            }
            // Keycode 4 is BACK: it only drops focus and keeps the stored digit.
            4 -> pinView.clearFocus()
            else -> {
                // Any other key, such as delete, blanks this field and moves focus back one field.
                pinView.pinChars[id] = ' '
                pinView.pinFields[id].setText("")
                pinView.focusPrevious(id)
            }
        }
        return true
    }
}
