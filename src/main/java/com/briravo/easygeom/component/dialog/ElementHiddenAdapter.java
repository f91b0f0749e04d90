/*
 * RecyclerView adapter that shows one row per entry in items, using the item_element_list layout.
 * Each row's click listener is built from this adapter, the row position and 1. hideItem moves an
 * entry from items to the end of hiddenItems, then notifies the view of the removal and of the
 * rows that shifted up.
 */
package com.briravo.easygeom.component.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.c;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;

import java.util.LinkedList;

import v.ListItem;

public class ElementHiddenAdapter extends RecyclerView.Adapter<ElementHiddenAdapter.MyViewHolder> {
    // 主列表（供列表显示）
    public final LinkedList<ListItem> items = new LinkedList<>();

    // 去除（隐藏）列表
    public final LinkedList<ListItem> hiddenItems = new LinkedList<>();

    // 将指定位置的元素移入隐藏列表
    public static void hideItem(final ElementHiddenAdapter adapter, final int position) {
        // A position at or past the end is ignored with no change and no notification.
        if (position < adapter.items.size()) {
            final ListItem item = adapter.items.get(position);
            // Appended to the end, so hiddenItems keeps the order in which entries were hidden.
            adapter.hiddenItems.add(item);
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            // Bound click listeners capture their position, so the shifted rows must be rebound.
            // For example, with 5 items and position 2 hidden, size becomes 4 and rows 2 and 3 (4
            // − 2 = 2 rows) are refreshed.
            adapter.notifyItemRangeChanged(position, adapter.items.size() - position);
        }
    }

    // ViewHolder：对应 item_element_list.xml
    //  不要修改：修改见 ElementListAdapter.MyViewHolder
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final View itemView;

        public MyViewHolder(final View itemView) {
            super(itemView);
            this.itemView = itemView;

            // 找到布局里显示标题的 TextView（元素列表）
            titleView = (TextView) itemView.findViewById(R.id.item_element_list_title_textView);
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(final MyViewHolder holder, final int position) {
        // 设置标题文本
        final String title = items.get(position).getTitle();
        holder.titleView.setText(title);
        // 点击事件
        holder.itemView.setOnClickListener(new c(this, position, 1));
    }

    @NonNull
    @Override
    public final MyViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // inflate item 布局
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_element_list, parent, false);
        return new MyViewHolder(v);
    }
}
