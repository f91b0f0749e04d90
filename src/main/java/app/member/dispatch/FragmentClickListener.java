/*
 * Turns one View.OnClickListener class into five click handlers. The index fixed at construction
 * picks a static method on a payment or option fragment class, and onClick forwards the stored
 * fragment and the clicked view to it.
 */
package app.member.dispatch;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.briravo.eflib.ui.activity.member.ServicePayFragment;
import com.briravo.eflib.ui.activity.option.OptionMemberDataImportFragment;
import com.briravo.eflib.ui.activity.option.OptionPreferenceFragment;
import com.briravo.eflib.ui.activity.option.OptionUnlockPatternFragment;
import com.briravo.eflib.ui.activity.option.OptionUnlockPinFragment;

public final class FragmentClickListener implements View.OnClickListener {

  // Selects which fragment's click handler runs.
  public final int index;
  public final Fragment fragment;

  public FragmentClickListener(Fragment fragment, int index) {
    this.index = index;
    this.fragment = fragment;
  }

  @Override
  public final void onClick(View view) {
    // Each case casts the fragment to its own class, so an index paired with a fragment of another
    // type throws ClassCastException. Indexes outside 0 to 3 all reach
    // OptionUnlockPinFragment.forwardGoBack.
    switch (index) {
      case 0:
        ServicePayFragment.onAlipayClick((ServicePayFragment) fragment, view);
        break;
      case 1:
        OptionMemberDataImportFragment.goBackOnClick((OptionMemberDataImportFragment) fragment,
                                                     view);
        break;
      case 2:
        OptionPreferenceFragment.onBackButtonClick((OptionPreferenceFragment) fragment,
                                                   view);
        break;
      case 3:
        OptionUnlockPatternFragment.forwardGoBack((OptionUnlockPatternFragment) fragment,
                                                  view);
        break;
      default:
        OptionUnlockPinFragment.forwardGoBack((OptionUnlockPinFragment) fragment, view);
    }
  }
}
