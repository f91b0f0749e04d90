package callbacks

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.FragmentActivity

/**
 * Back closes the member screen, the same as the toolbar's navigation button.
 */
class LoginMailBackCallback(private val activity: FragmentActivity) : OnBackPressedCallback(true) {
    /**
     * This is registered enabled, so back finishes the activity instead of the default handling.
     */
    override fun handleOnBackPressed() {
        activity.finish()
    }
}
