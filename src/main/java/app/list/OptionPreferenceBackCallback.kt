/*
 * Enabled from the start, it hands each back press it gets to the preference option fragment's
 * go-back handler.
 */
package app.list

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionPreferenceFragment

class OptionPreferenceBackCallback(private val fragment: OptionPreferenceFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
