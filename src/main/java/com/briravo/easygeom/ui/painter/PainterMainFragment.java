/*
 * Hosts the main painter screen and implements PainterCallbacks. onCreateView registers the
 * fragment with StateRegistry, and its interface methods handle messages, value changes and
 * requests to open an element, a status list or a category. Commands go out as CommandEvent posts
 * on the EventBus, both from a "command" extra on the launching intent and from the back button,
 * which sends ExitCommand. The exiting flag links the two directions: once back has been pressed,
 * showMessage decides when the activity finishes.
 */
package com.briravo.easygeom.ui.painter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.briravo.easygeom.R;
import com.briravo.easygeom.component.valuext.ValueManager;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import state.StateEvent;

import command.ExitCommand;

import event.CommandEvent;

import value.ValueItem;
import value.ValueSink;

import message.MessageSpec;

import core.EventBus;
import core.PainterCallbacks;
import core.StateRegistry;

import widget.MessageDialog;
import widget.SnackbarFactory;

import databinding.MainBinding;

import element.PainterElement;

public class PainterMainFragment extends Fragment implements PainterCallbacks {
    public MainBinding binding;

    public ValueManager valueManager;

    /**
     * Starts false in the constructor and is set true only by the back handler; nothing in this
     * class resets it. While it is true, showMessage finishes the activity after the message, or
     * at once when there is nothing to show.
     */
    public boolean exiting;

    /**
     * Whatever event arrives, its handler finishes the activity. showMessage hands this callback
     * to a snackbar only while exiting.
     */
    public final BaseTransientBottomBar.BaseCallback<Snackbar> snackbarCallback =
            new BaseTransientBottomBar.BaseCallback<Snackbar>() {

        @Override
        public void a(Snackbar transientBottomBar, int event) {
            requireActivity().finish();
        }
    };

    public PainterMainFragment() {
        exiting = false;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        ComponentActivity activity = requireActivity();

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // The flag is set before the exit command is posted, so any message produced in
                // response already sees it. Back therefore does not pop the navigation stack here;
                // finishing is left to showMessage.
                exiting = true;
                runCommand(ExitCommand.code);
            }
        };

        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        dispatcher.addCallback(this, onBackPressedCallback);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        binding = MainBinding.inflate(inflater, container, false);

        valueManager = binding.valueManagerView;

        StateRegistry.Companion.getInstance().register(this);

        Intent intent = requireActivity().getIntent();

        // The extra is removed after use, so a later onCreateView of this fragment does not post
        // the same command again, for example when an element screen navigates back to
        // nav_painter_main. getStringExtra returns null for a non-string value, and runCommand
        // ignores null.
        if (intent.hasExtra("command")) {
            runCommand(intent.getStringExtra("command"));
            intent.removeExtra("command");
        }

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        binding = null;
    }

    /**
     * Unlike launchCommand on the element screens, this posts without navigating, because this
     * fragment is already the destination those screens return to. A null or empty command is
     * skipped.
     */
    public final void runCommand(String command) {
        if (command != null && !command.isEmpty()) {
            EventBus.Companion.getInstance().post(new CommandEvent(requireActivity(), command));
        }
    }

    @Override
    public void onStateEvent(StateEvent event) {
    }

    @Override
    public void showMessage(MessageSpec spec) {

        Activity activity = requireActivity();

        // Kind 2 is shown as a dialog, kind 1 as a snackbar, and kind 0 shows nothing. Any other
        // value matches no case and does nothing, whether or not exiting is set.
        switch (spec.getKind()) {

            // shown as a dialog
            case 2: {
                MessageDialog md = new MessageDialog(activity);
                md.setKind(1);
                md.setTitle(spec.getTitle(activity));
                md.setMessage(spec.getText(activity));

                // While exiting, the activity finishes from the dialog's closeListener rather than
                // immediately, so the message stays readable until the dialog is closed.
                if (exiting) {
                    md.closeListener = which -> activity.finish();
                }

                md.show();
                break;
            }
            // shown as a snackbar
            case 1: {
                Snackbar sb = SnackbarFactory.make(binding.root, spec.getText(activity));

                if (exiting) {
                    sb.r(snackbarCallback);
                }

                sb.f0();
                break;
            }
            // nothing to show
            case 0:
                // With no message to wait for, an exit finishes the activity right away.
                if (exiting) {
                    activity.finish();
                }
                break;
        }
    }

    @Override
    public void onValueChanged(ValueSink obj) {
        valueManager.onValueChanged(obj);
    }

    @Override
    public void openElement(PainterElement element) {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);

        // The target is passed through the static field before navigating, because the
        // single-element screen reads it only in onCreateView.
        PainterElementManageSingleFragment.element = element;

        navController.navigate(R.id.nav_element_manage_single);
    }

    @Override
    public void openStatus(String elementStatus) {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);

        // Only these three bracketed tokens navigate; any other status string leaves the screen
        // unchanged.
        switch (elementStatus) {
            case "[hidden]":
                navController.navigate(R.id.nav_element_manage_hidden);
                break;
            case "[selected]":
                navController.navigate(R.id.nav_element_manage_selected);
                break;
            case "[visible]":
                navController.navigate(R.id.nav_element_manage_visible);
                break;
        }
    }

    @Override
    public void openCategory(String elementCategory) {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);

        // The same rule applies to the five category tokens: an unmatched value does nothing.
        switch (elementCategory) {
            case "[point]":
                navController.navigate(R.id.nav_element_category_point);
                break;
            case "[shape]":
                navController.navigate(R.id.nav_element_category_shape);
                break;
            case "[axes]":
                navController.navigate(R.id.nav_element_category_axes);
                break;
            case "[tag]":
                navController.navigate(R.id.nav_element_category_tag);
                break;
            case "[parameter]":
                navController.navigate(R.id.nav_element_category_parameter);
                break;
        }
    }

    @Override
    public void setValue(ValueItem value) {
        valueManager.setValue(value);
    }

}
