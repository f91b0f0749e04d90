/*
 * Inflates a layout with a backup function box, a backup list and a create-backup button, checks
 * that each view is present, and keeps them in a binding field. The list gets a vertical layout
 * manager and a new adapter whose items are then cleared. The button gets a click listener that is
 * given this fragment. Method t later sets the binding to null.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;
import com.google.android.material.timepicker.a_2;

import listener.ClickListener;

import binding.MeDataBinding;

import java.util.LinkedList;

import callback.BackPressCallback;

import adapter.BackupListAdapter;

import recycler.ItemChangeNotifier;

public class MeDataFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;

    /**
     * Set only when all three views are found, and set to null again by t.
     */
    public MeDataBinding binding;
    public BackupListAdapter backupAdapter;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        FragmentActivity fragmentActivity = this.E();
        BackPressCallback onBackPressedCallback = new BackPressCallback(fragmentActivity, 2);
        fragmentActivity.g.a(this, onBackPressedCallback);
    }

    @Override
    public final View s(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.sys_me_data, container, false);
        // Id of the view being looked up, reported if it is missing
        int missingId = R.id.boxBackupFunc;
        // Each lookup is checked in turn, and missingId is moved on before each one, so a null
        // result names exactly the absent view. For example, a missing create button leaves
        // missingId at R.id.btnCreateBackup.
        LinearLayout backupFuncBox = (LinearLayout) a_2.X(view, R.id.boxBackupFunc);
        if (backupFuncBox != null) {
            missingId = R.id.boxDataBackup;
            RecyclerView backupList = (RecyclerView) a_2.X(view, R.id.boxDataBackup);
            if (backupList != null) {
                missingId = R.id.btnCreateBackup;
                AppCompatTextView createBackupButton = (AppCompatTextView) a_2.X(view, R.id.btnCreateBackup);
                if (createBackupButton != null) {
                    binding = new MeDataBinding((RelativeLayout) view, backupFuncBox, backupList, createBackupButton, 9);
                    Context context = this.F();

                    RecyclerView backupRecycler = (RecyclerView) this.binding.listView;
                    backupRecycler.setLayoutManager(new LinearLayoutManager(LinearLayoutManager.VERTICAL));
                    backupAdapter = new BackupListAdapter(context, 1);
                    backupRecycler.setAdapter(backupAdapter);

                    // Empty the backup list and notify the observers
                    BackupListAdapter adapter = backupAdapter;
                    // The size is read before clear, so the removal notice covers every old item;
                    // with three items it passes 0 and 3.
                    LinkedList items = adapter.items;
                    int size = items.size();
                    items.clear();
                    ItemChangeNotifier notifier = adapter.notifier;
                    notifier.notifyRangeRemoved(0, size);
                    notifier.notifyInserted(items.size());
                    adapter.state = adapter.state;

                    ((AppCompatTextView) binding.actionButton).setOnClickListener(new ClickListener(7, this));

                    return this.binding.getRoot();
                }
            }
        }
        // Reached only when one of the three lookups returned null.
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void t() {
        D = true;
        // Any use of binding after this call and before the next inflation finds null.
        this.binding = null;
    }
}
