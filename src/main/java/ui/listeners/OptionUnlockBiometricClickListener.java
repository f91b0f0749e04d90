/*
 * Forwards view clicks to the static handlers of OptionUnlockBiometricFragment, passing the
 * fragment and the clicked view. The index given to the constructor chooses between two handlers.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionUnlockBiometricFragment;

public final class OptionUnlockBiometricClickListener implements View.OnClickListener {
    public OptionUnlockBiometricClickListener(OptionUnlockBiometricFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionUnlockBiometricFragment fragment;

    @Override
    public final void onClick(View view) {
        // Index 0 runs onBackButtonClick, and any other value runs onUnlockButtonClick.
        switch (this.index) {
            case 0:
                OptionUnlockBiometricFragment.onBackButtonClick(this.fragment, view);
                return;
            default:
                OptionUnlockBiometricFragment.onUnlockButtonClick(this.fragment, view);
        }
    }
}
