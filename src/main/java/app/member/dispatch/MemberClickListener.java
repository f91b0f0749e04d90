/*
 * Supplies a click listener that closes the stored activity. An index from the constructor selects
 * a switch branch. All thirteen branches, 0 through 11 plus the default, make the same finish
 * call, so neither the clicked view nor the index changes the outcome.
 */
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

public final class MemberClickListener implements View.OnClickListener {

  // Selects which fragment's click handler runs.
  public final int index;
  /**
   * Held for the listener's lifetime; it is the only object a click acts on.
   */
  public final FragmentActivity activity;

  /**
   * Any int is accepted. Negative or large values reach the default branch, which also finishes
   * the activity.
   */
  public MemberClickListener(FragmentActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    // Each instance finishes the one activity given at construction, whichever view was clicked. A
    // null activity makes every branch throw NullPointerException.
    switch (index) {
      case 0:
        activity.finish();
        break;
      case 1:
        activity.finish();
        break;
      case 2:
        activity.finish();
        break;
      case 3:
        activity.finish();
        break;
      case 4:
        activity.finish();
        break;
      case 5:
        activity.finish();
        break;
      case 6:
        activity.finish();
        break;
      case 7:
        activity.finish();
        break;
      case 8:
        activity.finish();
        break;
      case 9:
        activity.finish();
        break;
      case 10:
        activity.finish();
        break;
      case 11:
        activity.finish();
        break;
      default:
        activity.finish();
        break;
    }
  }
}
