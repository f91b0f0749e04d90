/*
 * Holds a list row's label, value and hint text views, looked up once; requireViewById throws if
 * any of the ids is missing.
 */
package app.list

import android.view.View
import android.widget.TextView
import com.briravo.eflib.R

import androidx.recyclerview.widget.RecyclerView

class RowViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.requireViewById(R.id.item_label)
    val valueText: TextView = view.requireViewById(R.id.item_value)
    val hintText: TextView = view.requireViewById(R.id.item_hint)
}
