/*
 * Forwards view clicks to the static handlers of OptionMemberLoginFragment, passing the fragment
 * and the clicked view. The index given at construction picks the handler.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionMemberLoginFragment;

public final class OptionMemberLoginClickListener implements View.OnClickListener {
    public OptionMemberLoginClickListener(OptionMemberLoginFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionMemberLoginFragment fragment;

    @Override
    public final void onClick(View view) {
        // Only 0 and 1 have their own cases. Every other index, such as 2 or -1, runs
        // clickLoginPassword.
        switch (this.index) {
            case 0:
                OptionMemberLoginFragment.clickGoBack(this.fragment, view);
                return;
            case 1:
                OptionMemberLoginFragment.clickLoginMail(this.fragment, view);
                return;
            default:
                OptionMemberLoginFragment.clickLoginPassword(this.fragment, view);
        }
    }
}
