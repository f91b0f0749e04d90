/*
 * Offers twelve option buttons that each turn into a selection request and then return to the
 * painter screen. Each button's listener pairs one option constant with the fixed "[selected]" key
 * and passes both to SelectionEvent.resolve. sendSelectionAndExit dispatches a SelectionEvent on
 * the EventBus only when that result is a non-empty string, and navigates to the painter screen in
 * every case. The title comes from a string resource through the context, not from the Translator.
 * System back pops the navigation stack, while the toolbar icon and every option navigate to the
 * painter screen destination.
 */
package com.briravo.easygeom.ui.painter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.Navigation;

import com.briravo.easygeom.ResourceIds;

import common.EventBus;

import options.OptionEight;
import options.OptionEleven;
import options.OptionFive;
import options.OptionFour;
import options.OptionNine;
import options.OptionOne;
import options.OptionSeven;
import options.OptionSix;
import options.OptionTen;
import options.OptionThree;
import options.OptionTwelve;
import options.OptionTwo;

import selection.SelectionEvent;

import databinding.ManageSelectedBinding;

public class PainterElementManageSelectedFragment extends Fragment {

    /**
     * Holds the inflated view. It is assigned in onCreateView and cleared in onDestroyView; the
     * click listeners attached to it are released along with the view.
     */
    public ManageSelectedBinding binding;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        final FragmentActivity activity = requireActivity();
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                Navigation.findNavController(activity, ResourceIds.NavIds.navHost).navigateUp();
            }
        };
        // Registering with the fragment as owner keeps the callback active only while the fragment
        // is started and removes it when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ManageSelectedBinding.inflate(inflater, container, false);
        Context context = requireContext();
        Toolbar toolbar = binding.toolbar;
        // The title text is read from a resource id through the context, so it follows the app's
        // resource localisation rather than the Translator used by the list screens.
        binding.title.setText(context.getText(ResourceIds.StatusMessages.manageSelectedTitle));

        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // Every button passes the same "[selected]" key, so the buttons differ only in which
        // option constant their handler sends to SelectionEvent.resolve.
        binding.optionOneButton.setOnClickListener(view->onOptionOneClick("[selected]", view));
        binding.optionFiveButton.setOnClickListener(view->onOptionFiveClick("[selected]", view));
        binding.optionSixButton.setOnClickListener(view->onOptionSixClick("[selected]", view));
        binding.optionSevenButton.setOnClickListener(view->onOptionSevenClick("[selected]", view));
        binding.optionEightButton.setOnClickListener(view->onOptionEightClick("[selected]", view));
        binding.optionNineButton.setOnClickListener(view->onOptionNineClick("[selected]", view));
        binding.optionTenButton.setOnClickListener(view->onOptionTenClick("[selected]", view));
        binding.optionElevenButton.setOnClickListener(view->onOptionElevenClick("[selected]", view));
        binding.optionTwelveButton.setOnClickListener(view->onOptionTwelveClick("[selected]", view));
        binding.optionTwoButton.setOnClickListener(view->onOptionTwoClick("[selected]", view));
        binding.optionThreeButton.setOnClickListener(view->onOptionThreeClick("[selected]", view));
        binding.optionFourButton.setOnClickListener(view->onOptionFourClick("[selected]", view));

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    private void onBackClicked(View view) {
        // Uses the same painter screen navigation as the options, so the toolbar icon does not pop
        // the stack the way system back does.
        navigateBack();
    }

    private void onOptionOneClick(String tag, View view) {
        // The string returned by resolve decides whether anything is dispatched; see
        // sendSelectionAndExit.
        sendSelectionAndExit(SelectionEvent.resolve(OptionOne.value, tag));
    }

    private void onOptionTwoClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionTwo.value, tag));
    }

    private void onOptionThreeClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionThree.value, tag));
    }

    private void onOptionFourClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionFour.value, tag));
    }

    private void onOptionFiveClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionFive.value, tag));
    }

    private void onOptionSixClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionSix.value, tag));
    }

    private void onOptionSevenClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionSeven.value, tag));
    }

    private void onOptionEightClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionEight.value, tag));
    }

    private void onOptionNineClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionNine.value, tag));
    }

    private void onOptionTenClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionTen.value, tag));
    }

    private void onOptionElevenClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionEleven.value, tag));
    }

    private void onOptionTwelveClick(String tag, View view) {
        sendSelectionAndExit(SelectionEvent.resolve(OptionTwelve.value, tag));
    }

    /**
     * Navigates to the painter screen destination through the activity's nav host instead of
     * popping the stack, so it lands on that destination wherever this screen was opened from.
     */
    public final void navigateBack() {
        Navigation.findNavController(requireActivity(), ResourceIds.NavIds.navHost).navigate(ResourceIds.NavIds.painterScreen);
    }

    public final void sendSelectionAndExit(String tag)  {
        // A null or empty result skips the dispatch, but the method still leaves the screen.
        if(tag != null && !tag.isEmpty()) {
            // The event is built with the hosting activity and the resolved string, so this call
            // needs the fragment to be attached.
            EventBus.Companion.getInstance().dispatch(new SelectionEvent(requireActivity(), tag));
        }
        // Runs whether or not an event was sent, so every option click ends on the painter screen.
        navigateBack();
    }
}
