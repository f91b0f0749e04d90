/*
 * Deletes a file row after its confirmation dialog closes. When the dialog result is 3, it removes
 * the stored file, its profile entry and its list row, then saves the profile. For members it also
 * asks the server to delete the package, through identify and PackageDeleteAction. Local deletion
 * finishes before any network step, so a missing connection only reports ExcNetwork and the file
 * stays gone locally.
 */
package app.syvobex

import android.content.DialogInterface
import com.briravo.easygeom.ui.fragment.FileListAdapter
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.interaction.exception.ExcSecurity
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.dialog.ConfirmDialog
import java.io.IOException

class DeleteDismissListener(
    val confirmDialog: ConfirmDialog,
    val adapter: FileListAdapter,
    val position: Int
) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        val interactHandler = adapter.interactHandler

        // Any other dialog result leaves the file, the profile and the list untouched.
        if (3 == confirmDialog.result) {
            val fileInfo = adapter.items.get(position)
            if (fileInfo != null) {
                try {
                    val app = App.instance
                    val fileMap = app.profile.fileMap
                    app.mapFile(fileInfo.key, ".efd").delete()
                    fileMap.remove(fileInfo.key)
                    adapter.items.removeAt(position)
                    adapter.notifyItemRemoved(position)
                    // After removal, the rows from position onward shift up. For example, with 5
                    // items and position 1 the list then has 4, and positions 1 to 3 are
                    // refreshed.
                    adapter.notifyItemRangeChanged(position, adapter.items.size - position)
                    app.saveProfile()
                    AppLogs.info("FileDelete@FileListAdapter.onDeleteClick:" + fileInfo.key)

                    if (app.memberCheck()) {
                        if (!Networks.hasConnection(adapter.context)) {
                            interactHandler.onException(ExcNetwork())
                        } else {
                            val apiInvoker = ApiInvoker.getInstance()
                            apiInvoker.identify(interactHandler, PackageDeleteAction(apiInvoker, adapter, fileInfo))
                        }
                    }
                } catch (e: SecurityException) {
                    // If a step throws, the steps before it stay done. The error is logged and
                    // reported to the interact handler as ExcSecurity or ExcIO.
                    AppLogs.error("SecurityException@FileListAdapter.onDeleteClick:" + e.message)
                    interactHandler.onException(ExcSecurity())
                } catch (e2: IOException) {
                    AppLogs.error("IOException@FileListAdapter.onDeleteClick:" + e2.message)
                    interactHandler.onException(ExcIO())
                }
            }
        }
    }
}
