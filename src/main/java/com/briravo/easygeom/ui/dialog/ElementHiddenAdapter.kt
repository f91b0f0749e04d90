/*
 * Takes one copy of the hidden elements when the adapter is built. A tap moves an element from
 * items to elements, so the list only shrinks; the class has no way to put an element back.
 */
package com.briravo.easygeom.ui.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.element.GeometryElement
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Lists the hidden elements of the drawing; a tap moves an element from the list into elements,
 * the ones HiddenElementsDialog shows again when it closes.
 */
class ElementHiddenAdapter(val geometryView: GeometryView) :
    RecyclerView.Adapter<ElementHiddenAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.requireViewById(R.id.item_element_list_title_textView)
    }

    /**
     * ArrayList copies the scope result, so removing items here leaves the element manager's list
     * untouched.
     */
    val items: MutableList<GeometryElement> = ArrayList(geometryView.elementManager.resolveScope("[scope_hidden]"))

    /**
     * Filled in tap order, with no duplicates, because each element is removed from items as it is
     * added here.
     */
    val elements: MutableList<GeometryElement> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.titleView.text = ElementListAdapter.titleOf(items[position])
        holder.itemView.setOnClickListener {
            // bindingAdapterPosition is -1 while a removal is still pending, and the range check
            // drops such taps.
            val index = holder.bindingAdapterPosition
            if (index in items.indices) {
                elements.add(items.removeAt(index))
                notifyItemRemoved(index)
                // With 5 items, a tap on index 1 leaves 4, and rows 1 to 3 are marked changed
                // (start 1, count 3) so they bind again at their new positions.
                notifyItemRangeChanged(index, items.size - index)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_element_list, parent, false)
        return MyViewHolder(view)
    }
}
