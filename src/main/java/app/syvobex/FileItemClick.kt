/*
 * Handles clicks on a file row, chosen by kind. Kind 0 and any unknown kind open the item through
 * the adapter. Kind 1 opens a popup menu, with icons shown, anchored on the clicked view. Its
 * rename, favorite and delete entries each get a FileMenuItemClick with kind 0, 1 or 2.
 */
package app.syvobex

import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.FileListAdapter

class FileItemClick(
    val adapter: FileListAdapter,
    val position: Int,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                adapter.onItemClick(position);
            }

            1 -> {
                // A null entry at this position shows no menu.
                val fileInfo = adapter.items.get(position)
                if (fileInfo != null) {
                    val context = adapter.context
                    val popupMenu = PopupMenu(context, v)
                    val menu = popupMenu.menu

                    popupMenu.menuInflater.inflate(2131623937, menu)
                    popupMenu.setForceShowIcon(true)

                    val renameItem = menu.findItem(R.id.c_rename)
                    // The menu listeners keep this same position, so it must still point to this
                    // file when an entry is picked.
                    val renameClick = FileMenuItemClick(adapter, position, 0)
                    renameItem.setOnMenuItemClickListener(renameClick)

                    val favoriteItem = menu.findItem(R.id.d_favorite)
                    // Template files get no favorite entry. For other files, the icon follows the
                    // current favorite flag.
                    favoriteItem.isVisible = !fileInfo.flags.template
                    val iconRes = if (fileInfo.flags.favorite) {
                        2131230965
                    } else {
                        2131230964
                    }
                    favoriteItem.setIcon(iconRes)

                    val favoriteClick = FileMenuItemClick(adapter, position, 1)
                    favoriteItem.setOnMenuItemClickListener(favoriteClick)

                    val deleteItem = menu.findItem(R.id.e_delete)
                    val deleteClick = FileMenuItemClick(adapter, position, 2)
                    deleteItem.setOnMenuItemClickListener(deleteClick)

                    popupMenu.show()
                }
            }

            else -> {
                adapter.onItemClick(position);
            }
        }
    }
}
