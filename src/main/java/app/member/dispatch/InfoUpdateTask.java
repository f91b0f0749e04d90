/*
 * Wraps three InfoUpdateSubmitFragment callbacks behind SucceededListener, and each callback gets
 * the same invoker, activity and fragment. The index is not a parameter, so the constructor
 * overload alone decides which callback runs.
 */
package app.member.dispatch;

import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.network.api.ApiInvoker;
import com.briravo.eflib.ui.activity.member.InfoUpdateSubmitFragment;

import callback.SucceededListener;

public final class InfoUpdateTask implements SucceededListener {

  // Set by the chosen constructor; selects the callback run by invoke().
  public final int index;
  public final ApiInvoker invoker;
  public final FragmentActivity activity;
  public final InfoUpdateSubmitFragment fragment;

  /**
   * Parameter order picks the overload. (fragment, invoker, activity) gives index 0 and
   * requestProfileUpdate, (invoker, activity, fragment) gives 1 and closeAndFinish, and (invoker,
   * fragment, activity) gives 2 and prepareSubmit.
   */
  public InfoUpdateTask(InfoUpdateSubmitFragment fragment, ApiInvoker invoker, FragmentActivity activity) {
    index = 0;
    this.fragment = fragment;
    this.invoker = invoker;
    this.activity = activity;
  }

  public InfoUpdateTask(ApiInvoker invoker, FragmentActivity activity, InfoUpdateSubmitFragment fragment) {
    index = 1;
    this.invoker = invoker;
    this.activity = activity;
    this.fragment = fragment;
  }

  public InfoUpdateTask(ApiInvoker invoker, InfoUpdateSubmitFragment fragment, FragmentActivity activity) {
    index = 2;
    this.invoker = invoker;
    this.fragment = fragment;
    this.activity = activity;
  }

  @Override
  public final Object invoke() {
    // Stays null on every path, so invoke always returns null whichever callback ran.
    Object result = null;
    switch (index) {
      case 0:
        fragment.requestProfileUpdate(invoker, activity, fragment);
        break;
      case 1:
        fragment.closeAndFinish(invoker, activity, fragment);
        break;
      default:
        fragment.prepareSubmit(invoker, activity, fragment);
    }
    return result;
  }

}
