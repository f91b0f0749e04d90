/*
 * Lists the "[hidden]" category in a grid under a translated title and reports the adapter's items
 * when the screen stops. onAttach registers a back-press callback that pops the navigation stack.
 * onCreateView inflates the binding and attaches a single HiddenItemAdapter with a
 * GridLayoutManager sized by getSpanCount. onConfigurationChanged adjusts that manager's columns.
 * onStop publishes a HiddenChangedEvent carrying the adapter's items on the EventBus. The
 * toolbar's navigation icon navigates to the painter screen destination instead of popping the
 * stack.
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

import common.EventBus;

import visibility.HiddenChangedEvent;

import adapter.HiddenItemAdapter;

import common.Translator;

import databinding.ManageHiddenBinding;

public class PainterElementManageHiddenFragment extends Fragment {

    /**
     * Holds the inflated view. It is set in onCreateView and cleared in onDestroyView.
     */
    public ManageHiddenBinding binding;
    /**
     * Kept so an orientation change can reset the columns of the grid that is already attached.
     */
    public GridLayoutManager gridLayoutManager;
    /**
     * Created once per fragment instance rather than in onCreateView, so if the view is recreated
     * the same adapter is reattached and onStop can still read its items.
     */
    public final HiddenItemAdapter hiddenAdapter = new HiddenItemAdapter();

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
        // With the fragment as owner, the callback only handles back presses while the fragment is
        // started and is removed when the fragment is destroyed.
        activity.getOnBackPressedDispatcher().addCallback(this, callback);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ManageHiddenBinding.inflate(inflater, container, false);
        final Translator translator = Translator.Companion.getInstance();
        Toolbar toolbar = binding.toolbar;
        binding.title.setText(translator.translate("[hidden]"));
        toolbar.setNavigationOnClickListener(this::navigateToTarget);

        Context context = requireContext();
        RecyclerView recyclerView = binding.recyclerView;
        int orientation = getResources().getConfiguration().orientation;
        gridLayoutManager = new GridLayoutManager(context, getSpanCount(orientation));
        recyclerView.setLayoutManager(gridLayoutManager);
        // The category is set on the retained adapter each time a view is built, using the same
        // key as the title translation.
        hiddenAdapter.setCategory("[hidden]");
        recyclerView.setAdapter(hiddenAdapter);
        return binding.root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the binding is dropped; hiddenAdapter stays with the fragment.
        binding = null;
    }

    private void navigateToTarget(View view) {
        Navigation.findNavController(requireActivity(), ResourceIds.NavIds.navHost).navigate(ResourceIds.NavIds.painterScreen);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For example, rotating from portrait to landscape changes the span from 1 to 2 on the
        // existing manager.
        gridLayoutManager.setSpanCount(getSpanCount(newConfig.orientation));
    }

    // Publishes the adapter's current items when the screen is left.
    @Override
    public void onStop() {
        // The publish happens before super.onStop(), and it runs on every stop of this fragment,
        // not only when navigating away for good.
        EventBus.Companion.getInstance().publish(new HiddenChangedEvent(hiddenAdapter.getItems()));
        super.onStop();
    }

    // Two columns in landscape, one otherwise.
    public final int getSpanCount(int orientation) {
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }
}
