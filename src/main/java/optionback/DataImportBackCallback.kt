/*
 * Sends a system back press to the data import fragment's own go-back handler.
 */
package optionback

import androidx.activity.OnBackPressedCallback
import com.briravo.eflib.ui.activity.option.OptionMemberDataImportFragment

class DataImportBackCallback(private val fragment: OptionMemberDataImportFragment) : OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        fragment.onGoBackClick()
    }
}
