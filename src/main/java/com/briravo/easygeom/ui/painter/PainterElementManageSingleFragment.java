/*
 * Shows the action screen for one drawing element. The element comes from the static field that
 * PainterMainFragment.openElement fills just before navigating here, and its title and index are
 * looked up through ElementLookup. Each of the fourteen buttons pairs its own command code with
 * that index and hands the result to launchCommand, which posts it on the EventBus and then
 * returns to the main painter destination. The toolbar close returns there without posting, while
 * system back navigates up one level instead.
 */
package com.briravo.easygeom.ui.painter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.briravo.easygeom.R;

import command.Command1;
import command.Command2;
import command.Command3;
import command.Command4;
import command.Command5;
import command.Command6;
import command.Command7;
import command.Command8;
import command.Command9;
import command.Command10;
import command.Command11;
import command.Command12;
import command.Command13;
import command.Command14;
import databinding.ElementManageSingleBinding;
import element.PainterElement;

import core.EventBus;

import java.util.Locale;

import event.CommandEvent;

import core.ElementLookup;

public class PainterElementManageSingleFragment extends Fragment {
    public ElementManageSingleBinding binding;
    /**
     * Static, so it is shared by every instance and outlives any one fragment. It must hold the
     * target element before onCreateView runs, because the title and index are read from it only
     * there; a later assignment does not update a view that already exists.
     */
    public static PainterElement element = null;

    /**
     * The callback is registered with this fragment as lifecycle owner, so it intercepts back only
     * while the fragment is started and is removed when the fragment is destroyed. It is enabled
     * from construction, so it takes the press before the activity's default handling.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        final FragmentActivity activity = requireActivity();

        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back goes up one level in the navigation graph, unlike the toolbar close, which
                // always jumps to nav_painter_main.
                NavController navController = Navigation.findNavController(activity, R.id.nav_host_fragment);
                navController.navigateUp();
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
        binding = ElementManageSingleBinding.inflate(inflater, container, false);

        ElementLookup elementLookup = ElementLookup.Instance.get();

        androidx.appcompat.widget.Toolbar toolbar = binding.toolbar;
        binding.title.setText(elementLookup.getTitle(element));
        toolbar.setNavigationOnClickListener((@NonNull View view) -> onCloseClick(view));

        int elementIndex = elementLookup.getIndex(element);

        // The index is formatted with the English locale so the digits stay ASCII whatever the
        // device locale; index 7 becomes "7". All fourteen listeners capture this one string, so
        // every button sends the index as it was when the view was built.
        String elementValue = String.format(Locale.ENGLISH, "%d", elementIndex);

        binding.button1.setOnClickListener((@NonNull View view) -> onAction1(elementValue, view));

        binding.button7.setOnClickListener((@NonNull View view) -> onAction7(elementValue, view));
        binding.button8.setOnClickListener((@NonNull View view) -> onAction8(elementValue, view));
        binding.button9.setOnClickListener((@NonNull View view) -> onAction9(elementValue, view));
        binding.button10.setOnClickListener((@NonNull View view) -> onAction10(elementValue, view));
        binding.button11.setOnClickListener((@NonNull View view) -> onAction11(elementValue, view));
        binding.button12.setOnClickListener((@NonNull View view) -> onAction12(elementValue, view));
        binding.button13.setOnClickListener((@NonNull View view) -> onAction13(elementValue, view));
        binding.button14.setOnClickListener((@NonNull View view) -> onAction14(elementValue, view));

        binding.button2.setOnClickListener((@NonNull View view) -> onAction2(elementValue, view));
        binding.button3.setOnClickListener((@NonNull View view) -> onAction3(elementValue, view));
        binding.button4.setOnClickListener((@NonNull View view) -> onAction4(elementValue, view));
        binding.button5.setOnClickListener((@NonNull View view) -> onAction5(elementValue, view));
        binding.button6.setOnClickListener((@NonNull View view) -> onAction6(elementValue, view));

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The binding is dropped once the view is gone, because the fragment can outlive its view
        // on the back stack. It is null from here until the next onCreateView, so it must not be
        // touched in between.
        binding = null;
    }

    private void onCloseClick(View view) {
        navigateToMain();
    }

    /**
     * Every onAction method differs only in its command code. Each goes through launchCommand, so
     * pressing any button also leaves this screen.
     */
    private void onAction1(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command1.code, elementValue));
    }
    private void onAction2(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command2.code, elementValue));
    }
    private void onAction3(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command3.code, elementValue));
    }
    private void onAction4(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command4.code, elementValue));
    }
    private void onAction5(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command5.code, elementValue));
    }
    private void onAction6(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command6.code, elementValue));
    }
    private void onAction7(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command7.code, elementValue));
    }
    private void onAction8(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command8.code, elementValue));
    }
    private void onAction9(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command9.code, elementValue));
    }
    private void onAction10(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command10.code, elementValue));
    }
    private void onAction11(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command11.code, elementValue));
    }
    private void onAction12(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command12.code, elementValue));
    }
    private void onAction13(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command13.code, elementValue));
    }
    private void onAction14(String elementValue, View view) {
        launchCommand(CommandEvent.build(Command14.code, elementValue));
    }

    /**
     * This is an alternative to assigning element directly, as PainterMainFragment.openElement
     * does. Either way, the value must be set before this fragment's view is created.
     */
    public static void setElement(PainterElement value) {
        element = value;
    }

    public final void navigateToMain() {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
        navController.navigate(R.id.nav_painter_main);
    }

    /**
     * A null or empty command is not posted, but navigation to nav_painter_main still happens in
     * every case, so the screen closes even when CommandEvent.build yields nothing. The event
     * carries the hosting activity, so this must run while the fragment is attached, or
     * requireActivity throws.
     */
    public final void launchCommand(String command) {
        if (command != null && !command.isEmpty()) {
            EventBus.Companion.getInstance().post(new CommandEvent(requireActivity(), command));
        }

        navigateToMain();
    }
}
