/*
 * Enabled from the start, it hands each back press it gets to the pattern unlock fragment's
 * go-back handler.
 */
package app.list

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionUnlockPatternFragment

class OptionPatternBackCallback(private val fragment: OptionUnlockPatternFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
