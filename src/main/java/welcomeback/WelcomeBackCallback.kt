package welcomeback

import androidx.activity.OnBackPressedCallback

/**
 * Swallows back on the agreement screen: the user has to accept or refuse.
 */
class WelcomeBackCallback : OnBackPressedCallback(true) {
    /**
     * While this is enabled, neither earlier-added callbacks nor the activity's default finish
     * run.
     */
    override fun handleOnBackPressed() {
    }
}
