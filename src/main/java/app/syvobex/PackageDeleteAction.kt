/*
 * Runs the server side of deleting one file in two stages, chosen by kind. Kind 0 calls prepare
 * with a kind 1 action. Kind 1 requests a PackageDeleteSubmit for the file, with DefaultAction(0)
 * as its success listener. Each call gets the adapter's interact handler.
 */
package app.syvobex

import callback.SucceededListener
import com.briravo.easygeom.ui.fragment.FileListAdapter
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.network.api.identified.PackageDeleteSubmit
import com.briravo.eflib.storage.profile.v1.FileInfo

class PackageDeleteAction private constructor(
    val kind: Int,
    val apiInvoker: ApiInvoker,
    val fileInfo: FileInfo,
    val adapter: FileListAdapter
) : SucceededListener {

    /**
     * Argument order alone picks the kind: adapter before fileInfo gives kind 0, and fileInfo
     * before adapter gives kind 1.
     */
    constructor(apiInvoker: ApiInvoker, adapter: FileListAdapter, fileInfo: FileInfo) :
            this(0, apiInvoker, fileInfo, adapter)

    constructor(apiInvoker: ApiInvoker, fileInfo: FileInfo, adapter: FileListAdapter) :
            this(1, apiInvoker, fileInfo, adapter)

    override fun invoke() {
        when (kind) {
            // prepare, then submit the deletion
            0 -> {
                val handler = adapter.interactHandler
                val nextAction = PackageDeleteAction(apiInvoker, fileInfo, adapter)

                apiInvoker.prepare(handler, nextAction)
            }

            // submit the deletion
            else -> {
                val packageDeleteSubmit = PackageDeleteSubmit(fileInfo)
                val handler = adapter.interactHandler
                val defaultAction = DefaultAction(0)

                apiInvoker.request(packageDeleteSubmit, handler, defaultAction)
            }
        }
    }
}
