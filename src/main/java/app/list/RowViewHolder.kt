package app.list

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Binds the label, value and hint views of one row once, so rebinding skips repeated view lookups.
 */
class RowViewHolder(view: View): RecyclerView.ViewHolder(view) {
    val nameText: TextView = view.findViewById(R.id.item_label)
    val valueText: TextView = view.findViewById(R.id.item_value)
    val hintText: TextView = view.findViewById(R.id.item_hint)
}
