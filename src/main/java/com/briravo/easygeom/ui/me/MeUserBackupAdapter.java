/*
 * Shows backup entries as a list of title rows and routes row taps, long presses and delete
 * confirmation to listeners that receive this adapter and the entry. The owning screen fills the
 * list through addItems and empties it through clearItems; both keep the list and RecyclerView's
 * change notifications in step. Each bind colors a row for an entry without an id and gives it
 * fresh listeners for that entry, and showDeleteConfirm opens a confirm dialog for one entry.
 */
package com.briravo.easygeom.ui.me;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;

import java.util.LinkedList;
import java.util.List;

import backup.BackupEntry;
import backup.BackupStore;

import listeners.DialogConfirmListener;
import listeners.ItemLongClickListener;

import dialogs.AlertDialogBuilder;

import handlers.ItemClickListener;

public class MeUserBackupAdapter extends RecyclerView.Adapter {
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;

        public MyViewHolder(@NonNull View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The row layout must contain a view with id info_title, or titleView is null and
            // binding fails.
            this.titleView = itemView.findViewById(R.id.info_title);
        }
    }

    public final Context context;
    public final BackupStore backupStore;
    /**
     * Raw list whose elements are cast to BackupEntry when bound, so only BackupEntry objects may
     * be added.
     */
    public final LinkedList items = new LinkedList();

    public MeUserBackupAdapter(Context context, BackupStore backupStore) {
        this.context = context;
        this.backupStore = backupStore;
    }

    public final void addItems(List list) {
        // The old size is read before addAll so the notice names the new positions; with 3 rows
        // and 2 added, positions 3 and 4 are inserted.
        int i = this.items.size();
        this.items.addAll(list);
        this.notifyItemRangeInserted(i, list.size());
    }

    public final void clearItems() {
        // The size is taken before clear, because after it the size is 0 and the removal notice
        // would cover nothing.
        int i = this.items.size();
        this.items.clear();
        this.notifyItemRangeRemoved(0, i);
    }

    public final void showDeleteConfirm(BackupEntry entry) {
        // No dialog opens for an entry with an empty id; those entries are the ones drawn in the
        // danger color.
        if (entry.id.isEmpty())
            return;

        AlertDialogBuilder dialog = new AlertDialogBuilder(context, 2);
        dialog.setType(3);
        dialog.setTitle(R.string.title_delete_backup);
        ((AppCompatTextView) dialog.messageView).setText(R.string.message_delete_confirm);
        // The confirm listener holds this adapter and the entry, so the choice is handled against
        // the same entry that was shown.
        dialog.confirmListener = new DialogConfirmListener(0, this, entry);
        dialog.show();
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MyViewHolder vh = (MyViewHolder) holder;
        BackupEntry entry = (BackupEntry) this.items.get(position);
        vh.titleView.setText(entry.name);

        // Only entries with an empty id change color; others keep whatever color the row view
        // already has.
        if (entry.id.isEmpty())
            vh.titleView.setTextColor(this.context.getColor(R.color.dangerColor));

        // Listeners are rebuilt on every bind so a reused row view always refers to the entry now
        // at its position.
        vh.itemView.setOnLongClickListener(new ItemLongClickListener(this, entry));
        vh.itemView.setOnClickListener(new ItemClickListener(8, this, entry));
    }

    @NonNull
    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int position) {
        // Not attached to the parent here, because RecyclerView adds the row itself.
        View view = LayoutInflater.from(this.context).inflate(R.layout.layout_backup_row, parent, false);
        return new MyViewHolder(view);
    }
}
