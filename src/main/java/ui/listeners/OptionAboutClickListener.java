/*
 * Routes clicks from the views of OptionAboutFragment to its static handlers, with one listener
 * instance per view. The index given at construction picks the handler, and the handler receives
 * the fragment together with the clicked view. One class therefore serves six actions plus a
 * fallback.
 */
package ui.listeners;

import android.view.View;

import com.briravo.eflib.ui.activity.option.OptionAboutFragment;

public final class OptionAboutClickListener implements View.OnClickListener {

    public OptionAboutClickListener(OptionAboutFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    public final int index;
    public final OptionAboutFragment fragment;

    @Override
    public final void onClick(View view) {
        // Indices 0 to 5 map to openTutorial through checkUpdatesOnClick in order. Any other
        // value, including a negative one, goes to goBackOnClick.
        switch (this.index) {
            case 0:
                OptionAboutFragment.openTutorial(this.fragment, view);
                return;
            case 1:
                OptionAboutFragment.openPrivacyPolicy(this.fragment, view);
                return;
            case 2:
                OptionAboutFragment.openUserAgreement(this.fragment, view);
                return;
            case 3:
                OptionAboutFragment.openVersionHistory(this.fragment, view);
                return;
            case 4:
                OptionAboutFragment.openDeveloperPage(this.fragment, view);
                return;
            case 5:
                OptionAboutFragment.checkUpdatesOnClick(this.fragment, view);
                break;
            default:
                OptionAboutFragment.goBackOnClick(this.fragment, view);
        }
    }
}
