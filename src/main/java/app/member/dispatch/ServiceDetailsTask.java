/*
 * Dispatches one of three static ServiceDetailsFragment callbacks with the stored invoker and
 * fragment, and returns whatever that callback returns.
 */
package app.member.dispatch;

import com.briravo.eflib.network.api.ApiInvoker;
import com.briravo.eflib.ui.activity.member.ServiceDetailsFragment;

import callback.SucceededListener;

public final class ServiceDetailsTask implements SucceededListener {

  // Selects which service details callback runs.
  public final int index;
  public final ServiceDetailsFragment fragment;
  public final ApiInvoker invoker;

  /**
   * Without an explicit index this constructor fixes it at 0, so invoke runs closeInvoker.
   */
  public ServiceDetailsTask(ApiInvoker invoker, ServiceDetailsFragment fragment) {
    index = 0;
    this.fragment = fragment;
    this.invoker = invoker;
  }

  public ServiceDetailsTask(ApiInvoker invoker, ServiceDetailsFragment fragment, int index) {
    this.index = index;
    this.invoker = invoker;
    this.fragment = fragment;
  }

  @Override
  public final Object invoke() {
    Object result = null;
    // Index 1 runs prepareAlipay. Index 2 and every other value, including negatives, reach
    // requestOrderInfo.
    switch (index) {
      case 0:
        result = ServiceDetailsFragment.closeInvoker(invoker, fragment);
        break;
      case 1:
        result = ServiceDetailsFragment.prepareAlipay(invoker, fragment);
        break;
      default:
        result = ServiceDetailsFragment.requestOrderInfo(invoker, fragment);

    }
    return result;
  }
}
