/*
 * Runs one fragment's submit step when a SucceededListener fires, chosen by an index fixed at
 * construction. Each instance holds the API invoker, the fragment and its activity. invoke passes
 * them to the method on the fragment class that the index names. invoke always returns null, so
 * callers get no value back from these steps.
 */
package app.member.dispatch;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.network.api.ApiInvoker;
import com.briravo.eflib.ui.activity.member.CloseMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.LoginMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.LoginPasswordSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailSubmitFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailSubmitFragment;

import callback.SucceededListener;

public final class FragmentApiTask implements SucceededListener {

  // Selects which fragment's submit callback runs.
  public final int index;
  public final ApiInvoker invoker;
  public final Fragment fragment;
  public final FragmentActivity activity;

  public FragmentApiTask(ApiInvoker invoker, Fragment fragment, FragmentActivity activity, int index) {
    this.index = index;
    this.invoker = invoker;
    this.fragment = fragment;
    this.activity = activity;
  }

  /**
   * Takes the same fields as the other constructor, with activity and fragment swapped in the
   * parameter list. Both store identical values, so either order builds an equivalent task.
   */
  public FragmentApiTask(ApiInvoker invoker, FragmentActivity activity, Fragment fragment, int index) {
    this.index = index;
    this.invoker = invoker;
    this.activity = activity;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    Object result = null;
    // The stored Fragment is cast to the class each case expects, so the index must match the
    // fragment's real type or the cast throws ClassCastException. For example, index 2 requires a
    // LoginPasswordSubmitFragment.
    switch (index) {
      case 0:
        CloseMailSubmitFragment.submitMemberClose(invoker, activity,
                                                           (CloseMailSubmitFragment) fragment);
        break;
      case 1:
        ((LoginMailSubmitFragment) fragment).memberLoginAndFinish(invoker, activity,
                                                              (LoginMailSubmitFragment) fragment);
        break;
      case 2:
        LoginPasswordSubmitFragment.submitMemberLogin(invoker, activity,
                                                               (LoginPasswordSubmitFragment) fragment);
        break;
      case 3:
        PasswordClearMailSubmitFragment.onClearMailSubmitSucceeded(invoker,
                                                                            (PasswordClearMailSubmitFragment) fragment,
                                                                            activity);
        break;
      // Any index other than 0 to 3 lands here, including negatives, so it needs a
      // PasswordSetMailSubmitFragment.
      default:
        PasswordSetMailSubmitFragment.onPasswordSetSucceeded(invoker,
                                                                      (PasswordSetMailSubmitFragment) fragment,
                                                                      activity);

    }
    return result;
  }
}
