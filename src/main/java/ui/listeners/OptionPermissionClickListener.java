/*
 * Forwards view clicks to the static handlers of OptionPermissionFragment with the fragment and
 * the clicked view. The index set at construction picks one of two handlers.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionPermissionFragment;

public final class OptionPermissionClickListener implements View.OnClickListener {
    public OptionPermissionClickListener(OptionPermissionFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionPermissionFragment fragment;

    @Override
    public final void onClick(View view) {
        // Only index 0 calls clickGoBack. Every other index, including a negative one, calls
        // clickOpenPermissionOption.
        switch (this.index) {
            case 0:
                OptionPermissionFragment.clickGoBack(this.fragment, view);
                return;
            default:
                OptionPermissionFragment.clickOpenPermissionOption(this.fragment, view);
        }
    }
}
