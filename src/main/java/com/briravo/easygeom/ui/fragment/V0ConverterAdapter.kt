/*
 * Lists the files found under the app's data directory in "guest/templates" and then in
 * "guest/saves" as RecyclerView rows. The list is filled once in the constructor. Saves are marked
 * as favourites by matching their absolute path against a shared-preferences string set. If
 * neither folder yields a file, a single null entry is stored, and binding shows it as a "no
 * files" row.
 */
package com.briravo.easygeom.ui.fragment

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.syvobex.FileItem
import com.briravo.easygeom.R
import com.briravo.eflib.interaction.InteractHandler
import io.FileNameUtils
import java.nio.file.Paths
import java.util.LinkedList

class V0ConverterAdapter(val activity: FragmentActivity, val interactHandler: InteractHandler) :
    RecyclerView.Adapter<V0ConverterAdapter.MyViewHolder>() {

    class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.requireViewById(R.id.item_icon)
        val titleView: TextView = itemView.requireViewById(R.id.item_title)
        val statusView: TextView = itemView.requireViewById(R.id.item_status)
    }

    /**
     * Nullable so that the placeholder row can be stored; template entries come before save
     * entries.
     */
    val items: LinkedList<FileItem?> = LinkedList<FileItem?>()

    /** The converter reads the activity under this name. */
    val context: FragmentActivity get() = activity

    init {
        val prefs = activity.getSharedPreferences("guest", Context.MODE_PRIVATE)
        // The favourite test compares exact absolute-path strings, so a moved or renamed save
        // loses its mark.
        val favoriteSet = prefs.getStringSet("favorite_items", emptySet())
        val dataDir = activity.dataDir.absolutePath
        // listFiles returns null for a missing or unreadable directory, which the let skips. The
        // order of the returned files is not defined.
        val templateFiles = Paths.get(dataDir, "guest", "templates").toFile().listFiles()
        templateFiles?.let {
            for (file in it) {
                // Template entries are never checked against the favourite set.
                items.add(FileItem(FileNameUtils.displayName(file), file.absolutePath, true, false))
            }
        }
        val saveFiles = Paths.get(dataDir, "guest", "saves").toFile().listFiles()
        saveFiles?.let {
            for (file in it) {
                // The comparison with true turns a null set into false.
                val isFavorite = favoriteSet?.contains(file.absolutePath) == true
                items.add(FileItem(FileNameUtils.displayName(file), file.absolutePath, false, isFavorite))
            }
        }
        // A single null entry stands for the empty-list placeholder row
        if (items.isEmpty()) {
            items.add(null)
        }
        // The range covers every row, including a lone placeholder.
        notifyItemRangeInserted(0, items.size)
    }

    /**
     * After construction this is at least 1, because of the placeholder.
     */
    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val currentItem = items[position]
        val context = activity
        val titleView = holder.titleView
        val statusView = holder.statusView
        val iconView = holder.iconView
        if (currentItem != null) {
            // Only type values 1 and 2 get their own icon; any other value falls back to the
            // default one.
            val icon = when (currentItem.type) {
                1 -> R.drawable.ic_type_converter
                2 -> R.drawable.ic_type_info
                else -> R.drawable.ic_type_default
            }
            val status = if (currentItem.isTemplate)
                context.getString(R.string.status_template)
            else context.getString(R.string.status_built)
            iconView.setImageResource(icon)
            statusView.text = status
            titleView.text = currentItem.title
        } else {
            val hint = context.getString(R.string.no_files)
            // Holders are recycled, so the icon and status are cleared; otherwise a previous
            // file's icon and status could remain beside the hint.
            iconView.setImageDrawable(null)
            statusView.text = ""
            titleView.text = hint
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        val view = LayoutInflater.from(activity).inflate(R.layout.files_item, parent, false)
        return MyViewHolder(view)
    }
}
