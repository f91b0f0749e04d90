/*
 * Maps an index fixed at construction to one static follow-up call on a member fragment class. The
 * call gets the stored activity, and its return value becomes the listener's result. The index is
 * read only inside invoke, so each instance always runs the same step.
 */
package app.member.dispatch;

import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.ui.activity.member.CloseMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.LoginMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailConfirmFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailVerifyFragment;

import callback.SucceededListener;

public final class ActivityFactoryTask implements SucceededListener {

  // Selects which fragment's follow-up step runs.
  public final int index;
  public final FragmentActivity activity;

  public ActivityFactoryTask(FragmentActivity activity, int index) {
    this.index = index;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    Object result = null;
    // Indexes 0 to 4 each pick a named step. Any other value, including negatives or 6, falls
    // through to the default, PasswordSetMailVerifyFragment.navigateOnSuccess.
    switch (index) {
      case 0:
        result = CloseMailVerifyFragment.navigateToNextStep(activity);
        break;
      case 1:
        result = LoginMailVerifyFragment.navigateOnMailSent(activity);
        break;
      case 2:
        result = PasswordClearMailSubmitFragment.finishAfterReminder(activity);
        break;
      case 3:
        result = PasswordClearMailVerifyFragment.navigateOnClearMailSent(activity);
        break;
      case 4:
        result = PasswordSetMailConfirmFragment.navigateOnSuccess(activity);
        break;
      default:
        result = PasswordSetMailVerifyFragment.navigateOnSuccess(activity);
    }
    return result;
  }
}
