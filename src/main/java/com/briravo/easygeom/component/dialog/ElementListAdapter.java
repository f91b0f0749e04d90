/*
 * RecyclerView adapter that lists the titles in items for an element dialog, one item_element_list
 * row each. Every row's click listener is built from this adapter, its position and 2, the same
 * listener class the hidden-element adapter builds with 1. The dialog passed to the constructor is
 * kept for use outside the adapter.
 */
package com.briravo.easygeom.component.dialog;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.navigation.c;
import androidx.recyclerview.widget.RecyclerView;

import com.briravo.easygeom.R;

import java.util.LinkedList;

import r.ElementDialog;

import v.ListItem;

public class ElementListAdapter extends RecyclerView.Adapter<ElementListAdapter.MyViewHolder> {
    // 主列表（供列表显示）
    public final LinkedList<ListItem> items = new LinkedList<>();

    // 对外接口
    public final Dialog dialog;

    public ElementListAdapter(final ElementDialog dialog) {
        this.dialog = dialog;
    }

    // ViewHolder：对应 item_element_list.xml
    //  不要修改：修改见 ElementHiddenAdapter.MyViewHolder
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
        holder.itemView.setOnClickListener(new c(this, position, 2));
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
