/*
 * Lists backup documents found through MediaStore and shows them through MeUserBackupAdapter.
 * onCreateView first registers the fragment as the store's callback, then on Android Q and later
 * builds the list, adapter and button listener and calls loadBackups; on older versions it shows a
 * dialog and no adapter is created. loadBackups clears the adapter, reads the matching rows into
 * BackupEntry objects and appends them, and on failure logs the error and shows a snackbar through
 * the store's callback. onAttach adds a back-press callback tied to this fragment's lifecycle.
 */
package com.briravo.easygeom.ui.me;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.OnBackPressedDispatcher;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import utils.AppUtils;

import backup.BackupCallback;
import backup.BackupEntry;
import backup.BackupStore;

import actions.ConfirmAction;

import listeners.BackPressCallback;

import dialogs.AlertDialogBuilder;

import handlers.ItemClickListener;

public class MeUserBackupFragment extends Fragment implements BackupCallback {
    public static final int DEFAULT_INDEX = 0x00000000;

    public final BackupStore backupStore;
    public MeUserBackupAdapter adapter;

    public MeUserBackupFragment() {
        // Each fragment instance owns its own store, whose callback is set in onCreateView.
        this.backupStore = new BackupStore();
    }

    /**
     * Needs an attached fragment and a non-null adapter, so it runs only after the adapter is
     * created in onCreateView.
     */
    public final void loadBackups() {
        Context context = this.requireContext();
        this.adapter.clearItems();
        BackupStore store = this.backupStore;
        ContentResolver contentResolver = context.getContentResolver();
        Uri contentUri = MediaStore.Files.getContentUri("external");
        // Stays empty if the cursor is null or the query fails, so the cleared list then stays
        // empty.
        List items = Collections.emptyList();
        // Backup documents saved by the app, newest first
        try (Cursor cursor = contentResolver.query(contentUri, BackupStore.PROJECTION,
                "relative_path='Documents/BriraVo/EasyGeom/'", null, "date_added desc")) {
            if (cursor != null) {
                LinkedList list = new LinkedList();
                while (cursor.moveToNext()) {
                    BackupEntry entry = new BackupEntry();
                    // Columns are read by index in the order of BackupStore.PROJECTION; the
                    // numeric id is kept as a decimal string in ASCII digits, so 42 becomes "42".
                    entry.id = String.format(Locale.ENGLISH, "%d", cursor.getLong(0));
                    entry.name = cursor.getString(1);
                    cursor.getString(2);
                    list.add(entry);
                }
                // Assigned only after the loop ends, so an error partway through shows no entries
                // rather than a partial list.
                items = list;
            }
        } catch (Exception e) {
            AppUtils.logError(e);
            // The callback is this fragment, cast back to reach its views.
            BackupCallback callback = store.callback;
            if (callback != null) {
                String message = e.getMessage();
                View target = ((MeUserBackupFragment) callback).getView();
                // getView() is still null while loadBackups runs inside onCreateView, so the
                // activity's content view serves as the snackbar anchor.
                if (target == null) {
                    target = ((MeUserBackupFragment) callback).requireActivity().findViewById(android.R.id.content);
                }
                AppUtils.makeSnackbar(target, message).show();
            }
        }
        this.adapter.addItems(items);
    }

    @Override
    public final void onAttach(@NonNull Context context) {
        super.onAttach(context);
        FragmentActivity activity = this.requireActivity();
        OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
        BackPressCallback backCallback = new BackPressCallback(this, activity, 7);
        // Passing the fragment as lifecycle owner removes the callback when the fragment is
        // destroyed.
        dispatcher.addCallback(this, backCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = inflater.inflate(R.layout.layout_backups, container, false);
        // Must precede loadBackups, whose error path reads this callback.
        this.backupStore.callback = this;

        Context context = this.requireContext();

        // The relative_path column used in the query exists only from Android Q (API 29).
        if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            RecyclerView recyclerView = view.findViewById(R.id.backupDocuments);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            this.adapter = new MeUserBackupAdapter(context, this.backupStore);
            recyclerView.setAdapter(this.adapter);
            // The button listener gets this fragment and the context, with action code 9.
            view.findViewById(R.id.payControl).setOnClickListener(new ItemClickListener(9, this, context));
            this.loadBackups();
        } else {
            String title = context.getString(R.string.title_wrong_version);
            String message = context.getString(R.string.message_wrong_version);
            AlertDialogBuilder dialog = new AlertDialogBuilder(context, 2);
            dialog.setType(1);
            dialog.setTitle(title);
            dialog.setMessage(message);
            // The dialog's confirm action is bound to this fragment with code 2.
            dialog.confirmListener = new ConfirmAction(2, this);
            dialog.show();
        }

        return view;
    }
}
