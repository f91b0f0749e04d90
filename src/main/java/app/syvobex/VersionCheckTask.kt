/*
 * Runs the two steps of the latest-version check as SucceededListener callbacks that share one
 * ApiInvoker. The invoker calls the kind 0 instance once it is prepared. That instance sends a
 * VersionLatestSubmit and passes a new kind 1 instance as the success callback. The kind 1
 * instance compares the local build number with the response's VersionBuild field, then shows a
 * reminder, opens the distributor detail page, or reports a JSON failure; it closes the invoker in
 * every case.
 */
package app.syvobex

import callback.SucceededListener
import androidx.fragment.app.FragmentActivity
import com.briravo.easygeom.ui.fragment.HomeFragment
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdVersionIsBeta
import com.briravo.eflib.interaction.reminder.RmdVersionIsLatest
import com.briravo.eflib.network.EfDistributor
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.network.api.verified.VersionLatestSubmit
import org.json.JSONException

// kind 0 sends the latest-version request; any other kind handles its response
class VersionCheckTask(private val invoker: ApiInvoker, private val fragment: HomeFragment, private val activity: FragmentActivity, private val kind: Int) : SucceededListener {
    override fun invoke() {
        when (kind) {
            0 -> {
                val versionSubmit = VersionLatestSubmit()
                invoker.request(versionSubmit, fragment.interactHandler, VersionCheckTask(invoker, fragment, activity, 1))
            }
            else -> {
                try {
                    val localVersionBuild = App.instance.versionBuild
                    val localVersionText = "${App.instance.productName}${App.instance.versionName}"
                    val latestVersionBuild = invoker.getApiData().getLong("VersionBuild")
                    // Example: a local build of 120 against a latest of 120 reminds that this is
                    // the latest version. A latest of 121 opens the distributor's detail page for
                    // the product. A latest of 119 means the local build is newer, so a beta
                    // reminder is shown.
                    when {
                        localVersionBuild == latestVersionBuild -> {
                            fragment.interactHandler.onRemind(RmdVersionIsLatest(localVersionText))
                        }
                        localVersionBuild < latestVersionBuild -> {
                            EfDistributor().openDetailPage(activity, App.instance.productId)
                        }
                        else -> {
                            fragment.interactHandler.onRemind(RmdVersionIsBeta(localVersionText))
                        }
                    }
                } catch (e: JSONException) {
                    AppLogs.error("JSONException@CloseMailSubmitFragment.onCloseMailSubmitClick:${e.message}")
                    fragment.interactHandler.onException(ExcJson())
                } finally {
                    invoker.close()
                }
            }
        }
    }
}
