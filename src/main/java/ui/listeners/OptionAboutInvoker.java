package ui.listeners;

import androidx.fragment.app.FragmentActivity;

import com.briravo.eflib.network.api.ApiInvoker;
import com.briravo.eflib.ui.activity.option.OptionAboutFragment;

import callback.SucceededListener;

/**
 * Wraps one of two OptionAboutFragment version routines as a SucceededListener, keeping the
 * activity, API invoker and fragment for a later invoke call. The constructor that is chosen fixes
 * the routine through kind.
 */
public final class OptionAboutInvoker implements SucceededListener {
    public final int kind;
    public final FragmentActivity activity;
    public final ApiInvoker apiInvoker;
    public final OptionAboutFragment fragment;

    /**
     * Passing the activity first sets kind 0, so invoke runs compareAppVersion.
     */
    public OptionAboutInvoker(FragmentActivity activity, ApiInvoker apiInvoker, OptionAboutFragment fragment) {
        this.kind = 0;
        this.activity = activity;
        this.apiInvoker = apiInvoker;
        this.fragment = fragment;
    }

    /**
     * Passing the ApiInvoker first sets kind 1. Invoke sends every kind except 0 to
     * requestLatestVersion and returns its result.
     */
    public OptionAboutInvoker(ApiInvoker apiInvoker, OptionAboutFragment fragment, FragmentActivity activity) {
        this.kind = 1;
        this.apiInvoker = apiInvoker;
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return OptionAboutFragment.compareAppVersion(this.activity, this.apiInvoker, this.fragment);
            default:
                return OptionAboutFragment.requestLatestVersion(this.activity, this.apiInvoker, this.fragment);
        }
    }
}
