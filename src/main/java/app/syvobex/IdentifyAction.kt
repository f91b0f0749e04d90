/*
 * Runs the success steps of a package sync in two stages, chosen by kind. Kind 0, reached after
 * identify, calls prepare with a kind 1 action. Kind 1 sends a PackageSync of fileMap.all, mapping
 * each key to its ".efd" file, with BackgroundTask(1, fragment, apiInvoker) as its success
 * listener. Each call gets the fragment's interact handler.
 */
package app.syvobex

import callback.SucceededListener
import app.collections.BackgroundTask
import com.briravo.eflib.App
import com.briravo.easygeom.ui.fragment.FileFragment
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.network.api.identified.PackageSync
import com.briravo.eflib.storage.profile.v1.FileMap
import java.util.function.Function

class IdentifyAction private constructor(
    val kind: Int,
    val apiInvoker: ApiInvoker,
    val fileMap: FileMap,
    val fragment: FileFragment
) : SucceededListener {

    /**
     * The public constructors differ only in argument order, and that order alone picks the kind,
     * so swapping the arguments changes the stage.
     */
    constructor(apiInvoker: ApiInvoker, fragment: FileFragment, fileMap: FileMap) :
            this(0, apiInvoker, fileMap, fragment)

    constructor(apiInvoker: ApiInvoker, fileMap: FileMap, fragment: FileFragment) :
            this(1, apiInvoker, fileMap, fragment)

    override fun invoke() {
        when (kind) {
            // prepare, then send the sync
            0 -> {
                val handler = fragment.interactHandler
                apiInvoker.prepare(
                    handler,
                    IdentifyAction(apiInvoker, fileMap, fragment)
                )
            }

            // send the package sync
            else -> {
                val packageSync = PackageSync(
                    fileMap.all,
                    Function { key -> App.instance.mapFile(key, ".efd") }
                )
                val handler = fragment.interactHandler
                apiInvoker.request(packageSync, handler, BackgroundTask(1, fragment, apiInvoker))
            }
        }
    }
}
