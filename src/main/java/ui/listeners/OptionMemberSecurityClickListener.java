/*
 * Forwards view clicks to the static handlers of OptionMemberSecurityFragment, passing the
 * fragment and the clicked view. The handler is chosen by the index set at construction.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionMemberSecurityFragment;

public final class OptionMemberSecurityClickListener implements View.OnClickListener {
    public OptionMemberSecurityClickListener(OptionMemberSecurityFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionMemberSecurityFragment fragment;

    @Override
    public final void onClick(View view) {
        // Indices 0, 1 and 2 map to clickPasswordSet, clickPasswordClear and clickClose. Any other
        // value runs clickGoBack instead of failing.
        switch (this.index) {
            case 0:
                OptionMemberSecurityFragment.clickPasswordSet(this.fragment, view);
                return;
            case 1:
                OptionMemberSecurityFragment.clickPasswordClear(this.fragment, view);
                return;
            case 2:
                OptionMemberSecurityFragment.clickClose(this.fragment, view);
                return;
            default:
                OptionMemberSecurityFragment.clickGoBack(this.fragment, view);
        }
    }
}
