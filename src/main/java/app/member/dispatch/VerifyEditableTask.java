/*
 * Runs the verify step of one of four mail-verification fragments when a SucceededListener fires,
 * chosen by an index fixed at construction. The stored Editable, API invoker, fragment and
 * activity go unchanged to a static method on the fragment class the index names. That method's
 * return value becomes invoke's result.
 */
package app.member.dispatch;

import android.text.Editable;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.network.api.ApiInvoker;
import com.briravo.eflib.ui.activity.member.CloseMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.LoginMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.PasswordClearMailVerifyFragment;
import com.briravo.eflib.ui.activity.member.PasswordSetMailVerifyFragment;

import callback.SucceededListener;

public final class VerifyEditableTask implements SucceededListener {

  // Selects which fragment's verify callback runs.
  public final int index;
  /**
   * Passed as is to the verify method. This class neither reads nor copies its contents, so the
   * method sees the Editable as it stands when invoke runs, including later edits.
   */
  public final Editable editable;
  public final ApiInvoker invoker;
  public final Fragment fragment;
  public final FragmentActivity activity;

  public VerifyEditableTask(Editable editable, ApiInvoker invoker, Fragment fragment,
                            FragmentActivity activity, int index) {
    this.index = index;
    this.editable = editable;
    this.invoker = invoker;
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    Object result = null;
    // Each case casts the Fragment to the class it expects, so a mismatched index and fragment
    // throws ClassCastException. For example, index 1 needs a LoginMailVerifyFragment. Indexes
    // other than 0 to 2 reach PasswordSetMailVerifyFragment.sendVerifyRequest.
    switch (index) {
      case 0:
        result = CloseMailVerifyFragment.verifyMailAddress(editable, invoker,
                                                           (CloseMailVerifyFragment) fragment,
                                                           activity);
        break;
      case 1:
        result = LoginMailVerifyFragment.sendVerifyMailRequest(editable, invoker,
                                                               (LoginMailVerifyFragment) fragment,
                                                               activity);
        break;
      case 2:
        result = PasswordClearMailVerifyFragment.sendClearMailVerifyRequest(editable, invoker,
                                                                            (PasswordClearMailVerifyFragment) fragment,
                                                                            activity);
        break;
      default:
        result = PasswordSetMailVerifyFragment.sendVerifyRequest(editable, invoker,
                                                                 (PasswordSetMailVerifyFragment) fragment,
                                                                 activity);
    }
    return result;
  }
}
