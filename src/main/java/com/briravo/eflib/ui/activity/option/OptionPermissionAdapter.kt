/*
 * Feeds App.instance.permissionList to a RecyclerView, with one row per PermissionInfo showing its
 * title, its description and whether it is granted or denied. reloadList copies the list into the
 * adapter's own storage and reports the removal and insertion to the RecyclerView. When there are
 * no permissions, it inserts a single null placeholder, so the list shows one explanatory row
 * instead of nothing.
 */
package com.briravo.eflib.ui.activity.option

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.recyclerview.widget.RecyclerView
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.android.permission.PermissionInfo
import com.briravo.eflib.android.theme.EfTheme
import app.list.RowViewHolder
import java.util.LinkedList

@Keep
class OptionPermissionAdapter(private val context: Context): RecyclerView.Adapter<RowViewHolder>() {

    private val efTheme = EfTheme(context)
    /**
     * Entries are nullable so the list can hold the single placeholder that onBindViewHolder
     * renders as the empty message.
     */
    private val list = LinkedList<PermissionInfo?>()

    override fun onBindViewHolder(holder: RowViewHolder, position: Int) {
        val info = list[position]
        val nameText = holder.nameText
        val valueText = holder.valueText
        val hintText = holder.hintText

        if ( info != null ) {
            nameText.text = context.getString(info.titleRes)
            hintText.text = context.getString(info.descriptionRes)
            // Text and colour are set in both branches because holders are reused and would
            // otherwise keep a previous row's state.
            if ( info.denied ) {
                valueText.text = context.getString(R.string.permission_denied)
                valueText.setTextColor(efTheme.colorForegroundInvalid)
            } else {
                valueText.text = context.getString(R.string.permission_granted)
                valueText.setTextColor(efTheme.colorForeground)
            }
        } else {
            // A null entry stands for an empty permission list
            nameText.text = context.getString(R.string.permission_empty, App.instance.productName)
            // Value and hint are cleared so a recycled holder keeps no text from a permission row.
            valueText.text = ""
            hintText.text = ""
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowViewHolder {
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.row_to_option_permission, parent, false)
        return RowViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    fun reloadList() {
        val itemCountOld = list.size
        list.clear()
        // Example: with 3 old rows and an empty permissionList, rows 0 to 2 are reported removed,
        // then one placeholder row is inserted at 0.
        notifyItemRangeRemoved(0, itemCountOld)

        val list2 = App.instance.permissionList
        if (list2.isNotEmpty()) {
            list.addAll(list2)
        } else {
            list.add(null)
        }
        notifyItemRangeInserted(0, list.size)
    }

}
