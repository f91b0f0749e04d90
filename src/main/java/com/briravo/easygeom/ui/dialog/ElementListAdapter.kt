package com.briravo.easygeom.ui.dialog

import android.app.Dialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.element.GeometryElement
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView

/**
 * Lists the elements of one scope; a tap makes the element the one shown in the parameter bar
 * and closes the dialog.
 */
class ElementListAdapter(val geometryView: GeometryView, val dialog: Dialog) :
    RecyclerView.Adapter<ElementListAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.requireViewById(R.id.item_element_list_title_textView)
    }

    /**
     * Filled by the caller after construction; until then the list shows no rows.
     */
    val items: MutableList<GeometryElement> = ArrayList()

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.titleView.text = titleOf(items[position])
        holder.itemView.setOnClickListener {
            // Read at tap time, not at bind time; -1 while the row is being removed fails the
            // check.
            val index = holder.bindingAdapterPosition
            if (index in items.indices) {
                geometryView.eventManager.applyParametric(items[index])
                dialog.dismiss()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_element_list, parent, false)
        return MyViewHolder(view)
    }

    companion object {
        /** The label of the element, or the name of its type when it has none. */
        fun titleOf(element: GeometryElement): String {
            val schema = element.element
            return if (schema.slots.containsKey("ElementLabel")) {
                // The slot value is shown via toString(), whatever type it holds.
                schema.findSlot("ElementLabel").value.toString()
            } else {
                // Without an "ElementLabel" slot the title is the type name.
                schema.typeName
            }
        }
    }
}
