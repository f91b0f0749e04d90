/*
 * Enabled from the start, it hands each back press it gets to the biometric unlock fragment's
 * go-back handler.
 */
package app.list

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionUnlockBiometricFragment

class OptionBiometricBackCallback(private val fragment: OptionUnlockBiometricFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
