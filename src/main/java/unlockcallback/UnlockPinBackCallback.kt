package unlockcallback

import androidx.activity.OnBackPressedCallback

/**
 * Swallows back on the lock screen, so it cannot be left without unlocking.
 */
class UnlockPinBackCallback : OnBackPressedCallback(true) {
    /**
     * While this is enabled, neither earlier-added callbacks nor the activity's default finish
     * run.
     */
    override fun handleOnBackPressed() {
    }
}
