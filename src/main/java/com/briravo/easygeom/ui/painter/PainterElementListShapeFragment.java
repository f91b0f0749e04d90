/*
 * Shows the "[shape]" category as a grid list under a translated title. onAttach registers a
 * back-press callback that pops the navigation stack. onCreateView inflates the binding, builds a
 * GridLayoutManager sized by getSpanCount and gives a new ListAdapter the category key.
 * onConfigurationChanged reuses that manager to switch between one and two columns. The toolbar's
 * navigation icon navigates to the painter screen destination, while system back pops the stack.
 */
package com.briravo.easygeom.ui.painter;

import android.content.Context;
import android.content.res.Configuration;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.ResourceIds;

import adapter.ListAdapter;

import common.Translator;

import databinding.ElementListBinding;

public class PainterElementListShapeFragment extends Fragment {

    /**
     * Holds the inflated view. It is non-null only from onCreateView until onDestroyView clears
     * it.
     */
    public ElementListBinding binding;
    /**
     * Kept so a configuration change can reset the column count on the grid that is already in
     * place.
     */
    public GridLayoutManager gridLayoutManager;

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
        // Owning the callback by this fragment limits it to back presses that arrive while the
        // fragment is started, and removes it when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ElementListBinding.inflate(inflater, container, false);
        Translator translator = Translator.Companion.getInstance();
        Toolbar toolbar = binding.toolbar;
        // The "[shape]" key is shared by the title translation and the adapter category; editing
        // one alone would label the list with a different category.
        binding.title.setText(translator.translate("[shape]"));
        toolbar.setNavigationOnClickListener(this::navigateToTarget);
        Context context = requireContext();
        RecyclerView recyclerView = binding.recyclerView;
        int orientation = getResources().getConfiguration().orientation;
        // Columns are chosen from the orientation at creation: landscape yields 2, portrait yields
        // 1.
        gridLayoutManager = new GridLayoutManager(context, getSpanCount(orientation));
        recyclerView.setLayoutManager(gridLayoutManager);
        ListAdapter listAdapter = new ListAdapter();
        listAdapter.setCategory("[shape]");
        recyclerView.setAdapter(listAdapter);
        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Because the fragment can exist without its view on the back stack, the binding is nulled
        // so the view tree can be released.
        binding = null;
    }

    private void navigateToTarget(View view) {
        Navigation.findNavController(requireActivity(), ResourceIds.NavIds.navHost).navigate(ResourceIds.NavIds.painterScreen);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Updates the existing manager for the new orientation; portrait to landscape turns 1
        // column into 2.
        gridLayoutManager.setSpanCount(getSpanCount(newConfig.orientation));
    }

    // Two columns in landscape, one otherwise.
    public final int getSpanCount(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
