/*
 * Acts on a popup menu choice for one file row, chosen by kind. Kind 0 opens a rename dialog, kind
 * 1 toggles the favorite flag, and kind 2 or any other kind asks for delete confirmation. The
 * dialogs do their work later, in RenameDismissListener and DeleteDismissListener. Every branch
 * returns true, so the click counts as handled.
 */
package app.syvobex

import android.view.MenuItem
import app.dialog.listener.ValidatorDispatch
import com.briravo.easygeom.ui.fragment.FileListAdapter
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.StringDialog

class FileMenuItemClick(
    val adapter: FileListAdapter,
    val position: Int,
    val kind: Int
) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        return when (kind) {
            0 -> {
                val fileInfo = adapter.items.get(position)
                var result0 = true
                if (fileInfo != null) {
                    val dialog = StringDialog(adapter.context)
                    dialog.caption = adapter.context.getString(2131951785)
                    dialog.string = fileInfo.name
                    // The dialog's predicate forwards to ValidatorDispatch(21) and casts its
                    // answer to Boolean, so that validator must return a Boolean.
                    val predicate = ValidatorDispatch(21)
                    dialog.predicate = { predicate(it) as Boolean }

                    val dismissListener = RenameDismissListener(dialog, fileInfo, adapter, position)
                    dialog.setOnDismissListener(dismissListener)

                    dialog.show()
                }

                result0
            }

            1 -> {
                val fileInfo = adapter.items.get(position)
                var result1 = true
                if (fileInfo != null) {
                    fileInfo.flags.favorite = !fileInfo.flags.favorite
                    // In category 2, a file that stops being a favorite leaves the list at once.
                    // For example, removing position 0 of 3 refreshes positions 0 and 1. In other
                    // categories the row stays.
                    if (adapter.category == 2 && !fileInfo.flags.favorite) {
                        adapter.items.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        adapter.notifyItemRangeChanged(position, adapter.items.size - position)
                    }
                }

                result1
            }

            else -> {
                val confirmDialog = ConfirmDialog(adapter.context)
                val confirmDialog2 = confirmDialog
                val careful = adapter.context.getString(2131951778)
                confirmDialog2.text = careful
                confirmDialog2.message = adapter.context.getString(2131951777)
                
                // Nothing is deleted here; the listener acts only when the dialog is dismissed.
                val predicate2 = DeleteDismissListener(confirmDialog2, adapter, position)
                confirmDialog2.setOnDismissListener(predicate2)
                
                confirmDialog2.show()

                true
            }
        }
    }
}
