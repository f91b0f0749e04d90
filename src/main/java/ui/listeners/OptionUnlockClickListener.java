/*
 * Forwards view clicks to the static handlers of OptionUnlockFragment with the fragment and the
 * clicked view. The handler is picked by the index given at construction.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionUnlockFragment;

public final class OptionUnlockClickListener implements View.OnClickListener {
    public OptionUnlockClickListener(OptionUnlockFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionUnlockFragment fragment;

    @Override
    public final void onClick(View view) {
        // Index 0 runs onBackButtonClick, and every other value runs onConfirmButtonClick.
        switch (this.index) {
            case 0:
                OptionUnlockFragment.onBackButtonClick(this.fragment, view);
                return;
            default:
                OptionUnlockFragment.onConfirmButtonClick(this.fragment, view);
        }
    }
}
