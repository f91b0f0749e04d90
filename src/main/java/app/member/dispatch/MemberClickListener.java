package app.member.dispatch;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.ui.activity.member.CloseMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.CloseMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.InfoUpdateSubmitFragment;
import com.briravo.eflib.ui.activity.member.LoginMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.LoginMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.LoginPasswordSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailConfirmFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.ServiceDetailsFragment;
import com.briravo.eflib.ui.activity.member.ServicePayFragment;

/**
 * Routes a click to one fragment's static handler, so a single listener class serves thirteen
 * member screens, chosen by index.
 */
public final class MemberClickListener implements View.OnClickListener {

  // Selects which fragment's click handler runs.
  public final int index;
  public final FragmentActivity activity;

  public MemberClickListener(FragmentActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Indexes 0 to 11 map to fixed screens; any other value, including negative or out-of-range
    // numbers, falls through to ServicePayFragment.
    switch (index) {
      case 0:
        CloseMailSubmitFragment.finishActivity(activity, view);
        break;
      case 1:
        CloseMailVerifyFragment.finishActivity(activity, view);
        break;
      case 2:
        InfoUpdateSubmitFragment.finishActivity(activity, view);
        break;
      case 3:
        LoginMailSubmitFragment.finishActivity(activity, view);
        break;
      case 4:
        // Indexes 4 to 7 call finishOnNavigationClick rather than finishActivity; renumbering
        // cases must keep each index paired with the same method.
        LoginMailVerifyFragment.finishOnNavigationClick(activity, view);
        break;
      case 5:
        LoginPasswordSubmitFragment.finishOnNavigationClick(activity, view);
        break;
      case 6:
        PasswordClearMailSubmitFragment.finishOnNavigationClick(activity, view);
        break;
      case 7:
        PasswordClearMailVerifyFragment.finishOnNavigationClick(activity, view);
        break;
      case 8:
        PasswordSetMailConfirmFragment.finishActivity(activity, view);
        break;
      case 9:
        PasswordSetMailSubmitFragment.finishActivity(activity, view);
        break;
      case 10:
        PasswordSetMailVerifyFragment.finishActivity(activity, view);
        break;
      case 11:
        ServiceDetailsFragment.finishActivity(activity, view);
        break;
      // The default branch doubles as index 12, so a mistyped index silently runs the pay screen's
      // handler instead of failing.
      default:
        ServicePayFragment.finishActivityOnClick(activity, view);
        break;
    }
  }
}
