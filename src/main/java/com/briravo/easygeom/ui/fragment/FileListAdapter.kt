/*
 * Builds its rows from the profile's file map each time update runs. The rows hold either the
 * matching FileInfo entries or a single null. Taps and long presses are passed to FileItemClick
 * with the row position and code 0 or 1, and onItemClick starts PainterActivity with a load
 * command. The RecyclerView is kept while the adapter is attached, so reload can restore the
 * scroll state.
 */
package com.briravo.easygeom.ui.fragment

import android.content.Intent
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.geometry.tool.LoadDrawingCommand
import app.geometry.tool.LoadTemplateCommand
import app.syvobex.FileItemClick
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.storage.profile.v1.FileInfo
import java.text.DateFormat
import java.util.Date

/**
 * Lists the files of the current profile in one category: 0 templates, 1 drawings, 2 favourites,
 * newest first, with a single null placeholder when the category is empty. A tap opens the file
 * in PainterActivity; a long press shows its menu.
 */
class FileListAdapter(val context: FragmentActivity, val interactHandler: InteractHandler) :
    RecyclerView.Adapter<FileListAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.requireViewById(R.id.item_icon)
        val titleView: TextView = itemView.requireViewById(R.id.item_title)
        val statusView: TextView = itemView.requireViewById(R.id.item_status)
    }

    /**
     * Holds either files or exactly one null, never both.
     */
    val items: MutableList<FileInfo?> = ArrayList()
    /**
     * Changed only by update, so it always names the filter behind the current items.
     */
    var category = 1
        private set

    private var recyclerView: RecyclerView? = null

    fun update(category: Int) {
        this.category = category
        // Category 1 keeps every non-template, favourites included. A file that is both a template
        // and a favourite shows in 0 and in 2. Any other number falls to the drawings filter.
        val files = App.instance.profile.fileMap.all.filter {
            when (category) {
                0 -> it.flags.template
                2 -> it.flags.favorite
                else -> !it.flags.template
            }
        }.sortedByDescending { it.timeStampUpdate }
        items.clear()
        items.addAll(files)
        if (items.isEmpty()) {
            items.add(null)
        }
        // The whole list is redrawn because both the count and the contents may change.
        notifyDataSetChanged()
    }

    /** Reads the category again and puts the list back at the given scroll state. */
    fun reload(listState: Parcelable?) {
        update(category)
        if (listState != null) {
            // Without a state, the list stays wherever RecyclerView puts it after
            // notifyDataSetChanged.
            recyclerView?.layoutManager?.onRestoreInstanceState(listState)
        }
    }

    fun onItemClick(position: Int) {
        // Placeholder rows have no click listener, so this return matters only for direct calls.
        val fileInfo = items[position] ?: return
        // Templates load with LoadTemplateCommand and all other files with LoadDrawingCommand.
        val command = if (fileInfo.flags.template) LoadTemplateCommand.commandName else LoadDrawingCommand.commandName
        val intent = Intent(context, PainterActivity::class.java)
        // The extra is the command name, one space, then the key; a key k1 gives the name followed
        // by " k1".
        intent.putExtra("command", command + " " + fileInfo.key)
        context.startActivity(intent)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Kept so reload can reach the layout manager; it is null while the adapter is detached,
        // and reload then skips the restore.
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val fileInfo = items[position]
        if (fileInfo != null) {
            holder.iconView.setImageResource(
                if (fileInfo.flags.template) R.drawable.ic_type_info else R.drawable.ic_type_default
            )
            // A stamp of 60 becomes 60000 ms for Date.
            holder.titleView.text = fileInfo.name
            // Time stamps are kept in seconds.
            holder.statusView.text = DateFormat.getDateTimeInstance().format(Date(fileInfo.timeStampUpdate * 1000))
            // The position is fixed at bind time; notifyDataSetChanged binds every row again after
            // each update, so it stays current.
            holder.itemView.setOnClickListener(FileItemClick(this, position, 0))
            holder.itemView.setOnLongClickListener {
                // Returns true to consume the long press, so no tap follows it.
                FileItemClick(this, position, 1).onClick(it)
                true
            }
        } else {
            // A recycled holder may still show a file row, so every view is reset.
            holder.iconView.setImageDrawable(null)
            holder.titleView.text = context.getString(R.string.no_files)
            holder.statusView.text = ""
            // Listeners are removed so the placeholder cannot pass a position to FileItemClick.
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself.
        val view = LayoutInflater.from(context).inflate(R.layout.files_item, parent, false)
        return MyViewHolder(view)
    }
}
