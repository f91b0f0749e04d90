/*
 * Enabled from the start, it hands each back press it gets to the unlock option fragment's go-back
 * handler.
 */
package app.list

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionUnlockFragment

class OptionUnlockBackCallback(private val fragment: OptionUnlockFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
