/*
 * Sends a system back press to the about fragment's own go-back handler.
 */
package optionback

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionAboutFragment

class AboutBackCallback(private val fragment: OptionAboutFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
