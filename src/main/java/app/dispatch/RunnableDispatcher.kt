package app.dispatch

import android.view.View
import com.briravo.eflib.ui.activity.member.CloseMailSubmitFragment
import com.briravo.eflib.ui.activity.member.CloseMailVerifyFragment
import com.briravo.eflib.ui.activity.member.InfoUpdateSubmitFragment
import com.briravo.eflib.ui.activity.member.LoginMailSubmitFragment
import com.briravo.eflib.ui.activity.member.LoginMailVerifyFragment
import com.briravo.eflib.ui.activity.member.LoginPasswordSubmitFragment
import com.briravo.eflib.ui.activity.member.PasswordClearMailSubmitFragment
import com.briravo.eflib.ui.activity.member.PasswordClearMailVerifyFragment
import com.briravo.eflib.ui.activity.member.PasswordSetMailConfirmFragment
import com.briravo.eflib.ui.activity.member.PasswordSetMailSubmitFragment
import com.briravo.eflib.ui.activity.member.PasswordSetMailVerifyFragment
import com.briravo.eflib.ui.activity.member.ServiceDetailsFragment
import com.briravo.eflib.ui.activity.member.ServicePayFragment
import com.briravo.eflib.ui.activity.option.OptionAboutFragment
import com.briravo.eflib.ui.activity.unlock.UnlockPatternFragment
import com.briravo.eflib.ui.activity.unlock.UnlockPinFragment
import com.google.android.material.bottomappbar.BottomAppBar

// Shared runnable acting on a view; kind selects the action.
class RunnableDispatcher(val view: View, val kind: Int) : Runnable {
    /**
     * Posted as a delayed or deferred action; an unmatched kind falls through to the last branch,
     * so a new action needs its own value.
     */
    override fun run() {
        when (kind) {
            // The view is passed unchanged; only its owning handler differs per kind.
            0 -> UnlockPatternFragment.restoreVisibility(view)
            1 -> UnlockPinFragment.restoreVisibility(view)
            2 -> BottomAppBar.a(view)
            // Kinds 3 and 4 both re-enable the view directly and need no owner object.
            3 -> view.setEnabled(true)
            4 -> view.setEnabled(true)
            // Kinds 5 to 17 re-enable a button after a submit or verify action; the owning
            // fragment is not held, only the view.
            5 -> CloseMailSubmitFragment.reenableSubmitButton(view)
            6 -> CloseMailVerifyFragment.reenableVerifyButton(view)
            7 -> InfoUpdateSubmitFragment.enableView(view)
            8 -> LoginMailSubmitFragment.enableView(view)
            9 -> LoginMailVerifyFragment.enableViewAfterDelay(view)
            0xa -> LoginPasswordSubmitFragment.enableViewAfterDelay(view)
            0xb -> PasswordClearMailSubmitFragment.enableViewAfterDelay(view)
            0xc -> PasswordClearMailVerifyFragment.enableViewAfterDelay(view)
            0xd -> PasswordSetMailConfirmFragment.enableView(view)
            0xe -> PasswordSetMailSubmitFragment.enableView(view)
            0xf -> PasswordSetMailVerifyFragment.enableView(view)
            0x10 -> ServiceDetailsFragment.enableView(view)
            0x11 -> ServicePayFragment.reenableAlipayButton(view)
            else -> OptionAboutFragment.reenableCheckUpdates(view)
        }
    }
}
