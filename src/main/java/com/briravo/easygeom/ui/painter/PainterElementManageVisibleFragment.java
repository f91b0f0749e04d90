/*
 * Shows the bulk-action screen that applies commands to all visible elements rather than to one.
 * Every button builds its command with the fixed target "[visible]" in place of an element index.
 * Each click goes through launchCommand, which posts the command on the EventBus and returns to
 * nav_painter_main. The toolbar close returns there without posting, and system back navigates up
 * one level. PainterMainFragment.openStatus navigates here when it is given "[visible]".
 */
package com.briravo.easygeom.ui.painter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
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
import command.Command12;
import command.Command13;
import command.Command15;

import event.CommandEvent;

import core.EventBus;

import databinding.ElementManageVisibleBinding;

public class PainterElementManageVisibleFragment extends Fragment {

    public ElementManageVisibleBinding binding;

    // extend OnBackPressedCallback for using navigateUp()
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        ComponentActivity activity = requireActivity();

        // The callback is enabled from construction and tied to this fragment's lifecycle, so it
        // intercepts back only while the fragment is started and is removed on destroy. Inside it,
        // the activity is fetched again through requireActivity at press time.
        OnBackPressedCallback onBackPressedCallback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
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
        binding = ElementManageVisibleBinding.inflate(inflater, container, false);

        androidx.appcompat.widget.Toolbar toolbar = binding.toolbar;
        // The title is a fixed string resource, so unlike the single-element screen, this one
        // needs no static element set before its view is created.
        binding.title.setText(requireContext().getText(R.string.visible_elements_title));
        toolbar.setNavigationOnClickListener((@NonNull View view) -> onCloseClick(view));

        // Each button N ends at CommandN, even though the onAction numbers differ. For example,
        // button7 goes to onAction5, which sends Command7, and button4 goes to onAction2, which
        // sends Command4. Changing a wiring line therefore means checking the onAction body, not
        // its name.
        binding.button1.setOnClickListener((@NonNull View view) -> onAction1("[visible]", view));

        binding.button7.setOnClickListener((@NonNull View view) -> onAction5("[visible]", view));
        binding.button15.setOnClickListener((@NonNull View view) -> onAction6("[visible]", view));
        binding.button8.setOnClickListener((@NonNull View view) -> onAction7("[visible]", view));
        binding.button9.setOnClickListener((@NonNull View view) -> onAction8("[visible]", view));
        binding.button12.setOnClickListener((@NonNull View view) -> onAction9("[visible]", view));
        binding.button13.setOnClickListener((@NonNull View view) -> onAction10("[visible]", view));

        binding.button2.setOnClickListener((@NonNull View view) -> onAction11("[visible]", view));
        binding.button3.setOnClickListener((@NonNull View view) -> onAction12("[visible]", view));
        binding.button4.setOnClickListener((@NonNull View view) -> onAction2("[visible]", view));
        binding.button5.setOnClickListener((@NonNull View view) -> onAction3("[visible]", view));
        binding.button6.setOnClickListener((@NonNull View view) -> onAction4("[visible]", view));

        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The binding is cleared because the fragment can outlive its view; it stays null until
        // the next onCreateView.
        binding = null;
    }

    private void onCloseClick(View view) {
        navigateToMain();
    }

    /**
     * All twelve onAction methods pass the "[visible]" target through unchanged; only the command
     * code differs between them.
     */
    private void onAction1(String name, View view) {
        launchCommand(CommandEvent.build(Command1.code, name));
    }

    private void onAction2(String name, View view) {
        launchCommand(CommandEvent.build(Command4.code, name));
    }

    private void onAction3(String name, View view) {
        launchCommand(CommandEvent.build(Command5.code, name));
    }

    private void onAction4(String name, View view) {
        launchCommand(CommandEvent.build(Command6.code, name));
    }

    private void onAction5(String name, View view) {
        launchCommand(CommandEvent.build(Command7.code, name));
    }

    private void onAction6(String name, View view) {
        launchCommand(CommandEvent.build(Command15.code, name));
    }

    private void onAction7(String name, View view) {
        launchCommand(CommandEvent.build(Command8.code, name));
    }

    private void onAction8(String name, View view) {
        launchCommand(CommandEvent.build(Command9.code, name));
    }

    private void onAction9(String name, View view) {
        launchCommand(CommandEvent.build(Command12.code, name));
    }

    private void onAction10(String name, View view) {
        launchCommand(CommandEvent.build(Command13.code, name));
    }

    private void onAction11(String name, View view) {
        launchCommand(CommandEvent.build(Command2.code, name));
    }

    private void onAction12(String name, View view) {
        launchCommand(CommandEvent.build(Command3.code, name));
    }

    public final void navigateToMain() {
        NavController navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment);
        navController.navigate(R.id.nav_painter_main);
    }

    /**
     * A null or empty command is not posted, yet navigation to nav_painter_main still happens, so
     * every button press closes this screen.
     */
    public final void launchCommand(String command) {
        if (command != null && !command.isEmpty()) {
            EventBus.Companion.getInstance().post(new CommandEvent(requireActivity(), command));
        }

        navigateToMain();
    }
}
