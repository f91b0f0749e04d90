/*
 * Enabled from the start, it hands each back press it gets to the PIN unlock fragment's go-back
 * handler.
 */
package app.list

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionUnlockPinFragment

class OptionPinBackCallback(private val fragment: OptionUnlockPinFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
