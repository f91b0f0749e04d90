/*
 * Sends a system back press to the web fragment's go-back handler rather than the default back
 * handling.
 */
package webback

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.web.WebFragment

class WebBackCallback(private val fragment: WebFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
