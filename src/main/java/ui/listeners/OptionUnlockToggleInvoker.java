/*
 * Adapts the three toggle handlers of OptionUnlockFragment to ValueCallback. The constructor's
 * index picks which handler gets the fragment and the checked state.
 */
package ui.listeners;

import com.briravo.eflib.ui.activity.option.OptionUnlockFragment;

import callback.ValueCallback;

public final class OptionUnlockToggleInvoker implements ValueCallback {
    public OptionUnlockToggleInvoker(OptionUnlockFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionUnlockFragment fragment;

    @Override
    public final Object invoke(Object isChecked) {
        // The argument is cast to Boolean, so a value of another type throws ClassCastException.
        // Index 0 calls onPinToggled, 1 calls onPatternToggled, and any other index calls
        // onBiometricToggled.
        switch (this.index) {
            case 0:
                return OptionUnlockFragment.onPinToggled(this.fragment, (Boolean) isChecked);
            case 1:
                return OptionUnlockFragment.onPatternToggled(this.fragment, (Boolean) isChecked);
            default:
                return OptionUnlockFragment.onBiometricToggled(this.fragment, (Boolean) isChecked);
        }
    }
}
