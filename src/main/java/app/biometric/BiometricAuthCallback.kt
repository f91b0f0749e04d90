/*
 * Relays the platform biometric prompt callbacks to one of two fragment kinds, chosen by variant.
 * With variant 0 the fragment must be an OptionUnlockBiometricFragment, and outcomes go to its
 * onFailed or onSucceeded. Any other variant expects an UnlockBiometricFragment: its popupFlag is
 * cleared on error, help and success, and errors reach its interactHandler as reminders. A
 * fragment of the wrong type for the variant fails at the first cast with a ClassCastException.
 */
package app.biometric

import android.hardware.biometrics.BiometricPrompt
import androidx.fragment.app.Fragment
import com.briravo.eflib.interaction.reminder.RmdString
import com.briravo.eflib.interaction.reminder.RmdUnlockCancelled
import com.briravo.eflib.interaction.reminder.RmdUnlockFailed
import com.briravo.eflib.interaction.reminder.RmdUnlockNoBiometricDevice
import com.briravo.eflib.interaction.reminder.RmdUnlockNoBiometricRecord
import com.briravo.eflib.ui.activity.option.OptionUnlockBiometricFragment
import com.briravo.eflib.ui.activity.unlock.UnlockBiometricFragment

class BiometricAuthCallback(
    val fragment: Fragment,
    val variant: Int,
    ): BiometricPrompt.AuthenticationCallback() {
    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
        // Both branches map error codes the same way. Canceled, no enrolled biometrics and code 14
        // each get their own reminder, and any other code is wrapped in RmdString with the
        // platform's error text.
        when (variant) {
            0 -> {
                super.onAuthenticationError(errorCode, errString)
                val ofb = fragment as OptionUnlockBiometricFragment
                when (errorCode) {
                    BiometricPrompt.BIOMETRIC_ERROR_CANCELED  -> {
                        ofb.onFailed(RmdUnlockCancelled())
                    }
                    BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS -> {
                        ofb.onFailed(RmdUnlockNoBiometricRecord())
                    }
                    14 -> {
                        ofb.onFailed(RmdUnlockNoBiometricDevice())
                    }
                    else -> {
                        ofb.onFailed(RmdString(errString))
                    }
                }
            }
            else -> {
                super.onAuthenticationError(errorCode, errString)
                val ufb = fragment as UnlockBiometricFragment
                // Reset for every error code, before the code is examined.
                ufb.popupFlag = false
                when (errorCode) {
                    BiometricPrompt.BIOMETRIC_ERROR_CANCELED -> {
                        ufb.interactHandler.onRemind(RmdUnlockCancelled())
                    }
                    BiometricPrompt.BIOMETRIC_ERROR_NO_BIOMETRICS -> {
                        ufb.interactHandler.onRemind(RmdUnlockNoBiometricRecord())
                    }
                    14 -> {
                        ufb.interactHandler.onRemind(RmdUnlockNoBiometricDevice())
                    }
                    else -> {
                        ufb.interactHandler.onRemind(RmdString(errString))
                    }
                }
            }
        }
    }

    override fun onAuthenticationFailed() {
        when (variant) {
            0 -> {
                super.onAuthenticationFailed()
                val rmdUnlockFailed = RmdUnlockFailed()
                (fragment as OptionUnlockBiometricFragment)
                    .onFailed(rmdUnlockFailed)
            }
            else -> {
                // For this variant a failed attempt sends no reminder and leaves popupFlag
                // unchanged. Only the error, help and success callbacks touch the fragment.
                super.onAuthenticationFailed()
            }
        }
    }
    override fun onAuthenticationHelp(helpCode: Int, helpString: CharSequence) {
        when (variant) {
            // Help messages are ignored for variant 0. The other variant only clears popupFlag and
            // never shows helpString.
            0 -> super.onAuthenticationHelp(helpCode, helpString)
            else -> {
                super.onAuthenticationHelp(helpCode, helpString)
                (fragment as UnlockBiometricFragment).popupFlag = false
            }
        }
    }
    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
        when (variant) {
            0 -> {
                super.onAuthenticationSucceeded(result)
                (fragment as OptionUnlockBiometricFragment).onSucceeded()
            }
            else -> {
                val ubf = fragment as UnlockBiometricFragment
                // Cleared before onSucceeded runs, so onSucceeded already sees the flag as false.
                ubf.popupFlag = false
                super.onAuthenticationSucceeded(result)
                ubf.onSucceeded()
            }
        }
    }
}
