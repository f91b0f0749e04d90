/*
 * Applies a rename when its string dialog closes. Only a dialog result of 3 copies the edited
 * string into the file's name and refreshes that row; any other result keeps the old name.
 */
package app.syvobex

import android.content.DialogInterface
import com.briravo.easygeom.ui.fragment.FileListAdapter
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.ui.dialog.StringDialog

class RenameDismissListener(
    val stringDialog: StringDialog,
    val fileInfo: FileInfo,
    val adapter: FileListAdapter,
    val position: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        if (3 == stringDialog.result) {
            fileInfo.name = stringDialog.string
            adapter.notifyItemChanged(position)
        }
    }
}
