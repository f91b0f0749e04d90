/*
 * Routes clicks from the views of OptionMemberFragment to its static handlers, with one listener
 * instance per view. The index fixed at construction selects the handler, which receives the
 * fragment and the clicked view.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionMemberFragment;

public final class OptionMemberClickListener implements View.OnClickListener {

    public OptionMemberClickListener(OptionMemberFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionMemberFragment fragment;

    @Override
    public final void onClick(View view) {
        // Indices 0 to 5 map to clickGoBack through clickMemberData in order. Any other index,
        // whether negative or above 5, calls clickLogout, so callers must pass the intended
        // number.
        switch (this.index) {
            case 0:
                OptionMemberFragment.clickGoBack(this.fragment, view);
                return;
            case 1:
                OptionMemberFragment.clickMemberLogin(this.fragment, view);
                return;
            case 2:
                OptionMemberFragment.clickMemberSecurity(this.fragment, view);
                return;
            case 3:
                OptionMemberFragment.clickMemberProfile(this.fragment, view);
                return;
            case 4:
                OptionMemberFragment.clickMemberService(this.fragment, view);
                return;
            case 5:
                OptionMemberFragment.clickMemberData(this.fragment, view);
                break;
            default:
                OptionMemberFragment.clickLogout(this.fragment, view);
        }
    }
}
