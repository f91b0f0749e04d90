/*
 * Routes a click on a view to a handler: the object in target is cast to the class that the
 * integer kind picks, and that class's own click action is run. One dispatcher is built for each
 * target and kind pair and set as a view's click listener. Only the member-flow branches pass the
 * clicked view v on. Nothing is kept between clicks, so kind and target must match when the
 * dispatcher is built, or the cast throws ClassCastException on the first click.
 */
package app.dispatch

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.navigation.findNavController
import app.dialogs.ElementDialog
import app.dialogs.HiddenElementsDialog
import app.dialogs.ListPopupDialog
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.MeOptionAccuracyFragment
import com.briravo.easygeom.ui.fragment.TutorialFragment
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
import com.briravo.eflib.ui.activity.unlock.UnlockBiometricFragment
import com.briravo.eflib.ui.activity.web.WebFragment
import com.briravo.eflib.ui.view.general.CircleProgressView
import com.briravo.eflib.ui.view.general.DropDownListView
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.toolbar.ColorBar
import com.briravo.eflib.ui.view.toolbar.CountingBar
import com.briravo.eflib.ui.view.toolbar.DateBar
import com.briravo.eflib.ui.view.toolbar.OptionBar
import com.briravo.eflib.ui.view.toolbar.StringBar

// Shared click listener; kind selects which handler of target receives the click.
class ClickDispatcher(val target: Any, val kind: Int) : View.OnClickListener {
    /**
     * Any kind without its own branch, such as 10, 11 or a number above 0x1c, reaches the else
     * branch and then needs a ServiceDetailsFragment target.
     */
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as UnlockBiometricFragment).onUnlockBiometricClick()
            1 -> (target as WebFragment).onGoBackClick()
            // When the view has no stop listener, the ?. call skips invoke and the click does
            // nothing.
            2 -> (target as CircleProgressView).getOnStopListener()?.invoke()
            // Kinds 3 and 5 to 9 call performClick on the target view, so the click runs that
            // view's own listener as if the view itself had been tapped.
            3 -> (target as DropDownListView).performClick()
            // Flips the preview switch once per click: checked becomes unchecked and unchecked
            // becomes checked.
            4 -> (target as BooleanBar).swtPreview.let { it.isChecked = !it.isChecked }
            5 -> (target as ColorBar).performClick()
            6 -> (target as CountingBar).performClick()
            7 -> (target as DateBar).performClick()
            8 -> (target as OptionBar).performClick()
            9 -> (target as StringBar).performClick()
            12 -> (target as ElementDialog).dismiss()
            13 -> (target as HiddenElementsDialog).dismiss()
            14 -> (target as ListPopupDialog).dismiss()
            // Back handling: pops one destination when the nav graph has a previous back stack
            // entry. When there is none, for example on the start destination, the whole activity
            // is finished instead.
            0xf -> {
                val f = target as MeOptionAccuracyFragment
                val activity = f.requireActivity()
                // The controller is looked up from the activity's view with id nav_host_fragment;
                // findNavController throws if that view has no controller.
                val controller = activity.findNavController(R.id.nav_host_fragment)
                if (controller.previousBackStackEntry != null) controller.navigateUp()
                else activity.finish()
            }
            0x10 -> (target as TutorialFragment).handleBack()
            0x11 -> {
                val uri = Uri.parse("https://beian.miit.gov.cn/")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                // NEW_TASK is set because target may be any Context, not only an activity, and
                // starting an activity from a non-activity context needs this flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                (target as Context).startActivity(intent)
            }
            // Kinds 0x12 to 0x1c hand the clicked view to the fragment's handler, either as an
            // instance method or as a static helper that takes the fragment as its first argument.
            0x12 -> (target as CloseMailSubmitFragment).onSubmitClick(v)
            0x13 -> (target as CloseMailVerifyFragment).onCloseMailVerifyClick(v)
            0x14 -> (target as InfoUpdateSubmitFragment).submitClick(v)
            0x15 -> (target as LoginMailSubmitFragment).onLoginMailSubmitClick(v)
            0x16 -> LoginMailVerifyFragment.handleVerifyMailClick(target as LoginMailVerifyFragment, v)
            0x17 -> LoginPasswordSubmitFragment.handleLoginSubmitClick(target as LoginPasswordSubmitFragment, v)
            0x18 -> PasswordClearMailSubmitFragment.handleClearMailSubmitClick(target as PasswordClearMailSubmitFragment, v)
            0x19 -> PasswordClearMailVerifyFragment.handleClearMailVerifyClick(target as PasswordClearMailVerifyFragment, v)
            0x1a -> (target as PasswordSetMailConfirmFragment).onPasswordSetMailConfirmClick(v)
            0x1b -> (target as PasswordSetMailSubmitFragment).onPasswordSetMailSubmitClick(v)
            0x1c -> (target as PasswordSetMailVerifyFragment).onPasswordSetMailVerifyClick(v)
            else -> (target as ServiceDetailsFragment).onMemberServiceAlipayClick(v)
        }
    }
}
