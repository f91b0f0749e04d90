/*
 * Runs one of two deferred jobs as a no-argument function, and the mode decides how owner and
 * argument are cast. Mode 0 casts them to a ValueManager and an ElementValue, then calls the
 * onChange callback of each slot registered for that value with the slot key. Any other mode casts
 * them to a FileFragment and an ApiInvoker, applies the sync response to local file info, then
 * reminds the user, saves the profile and reloads the fragment's list. The casts run only inside
 * invoke, so a mismatched owner or argument fails only when the task runs.
 */
package app.collections

import app.element2.ElementValue
import app.element2.ValueSlot
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.FileFragment
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdSyncComplete
import com.briravo.eflib.interaction.reminder.RmdSyncHasError
import com.briravo.eflib.network.api.ApiFileSyncInfo
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import org.json.JSONException
import java.io.IOException

// Mode 0 notifies the slots of a changed value; any other mode applies the file sync results.
class BackgroundTask(
    val mode: Int,
    val owner: Any,
    val argument: Any,
) : () -> Unit, callback.SucceededListener {

    override fun invoke() {
        when (mode) {
            0 -> {
                owner as ValueManager
                val value = argument as ElementValue
                val list = owner.slotsByValue[value]

                if (list != null) {
                    // The slot list is copied first, so a callback that adds or removes slots for
                    // this value does not disturb the iteration. A value with no entry in the map
                    // does nothing.
                    val snapshot = list.toList()
                    for (item in snapshot) {
                        val bridge = item as ValueSlot
                        val callback = bridge.onChange
                        if (callback != null) {
                            callback(bridge.key)
                        }
                    }
                }
            }
            else -> {
                owner as FileFragment
                val fileRemote = argument as ApiInvoker
                val response = fileRemote.getApiData()
                var pairsSynced = 0
                var pairsError = 0
                try {
                    val hint = owner.getString(R.string.file_not_saved)
                    // Each element of Packages is itself a JSON array parsed by
                    // ApiFileSyncInfo.parse. A missing key or a wrong type throws JSONException,
                    // which skips the reminder, the profile save and the reload.
                    val packages = response.getJSONArray("Packages")
                    val size = packages.length()
                    for (index in 0..<size) {
                        val item = packages.getJSONArray(index)
                        val info = ApiFileSyncInfo.parse(item)
                        // Statuses 10 and 20 are only counted. Status 21 copies the remote
                        // instance id, key, name and update time into the local file info, but
                        // only when the .efd file for that key exists. Any other status is
                        // ignored.
                        if (10 == info.syncStatus) {
                            ++pairsSynced
                        } else if (20 == info.syncStatus) {
                            ++pairsError
                        } else if (21 == info.syncStatus) {
                            val item1 = info.key
                            val file = App.instance.mapFile(item1, ".efd")
                            if (file.exists()) {
                                val instanceId = App.instance.instanceId
                                val infoEditor = FileInfoEditor(
                                    App.instance.profile,
                                    instanceId, hint, item1,
                                )
                                infoEditor.editCopy.instanceId = info.instanceId
                                infoEditor.editCopy.key = info.key
                                infoEditor.editCopy.name = info.nameRemote
                                infoEditor.editCopy.timeStampUpdate = info.timeStampRemote
                                infoEditor.applyAutoRename()
                            } else {
                                AppLogs.error("FileNotExists@FileFragment.onSyncSucceeded:${file.absolutePath}")
                            }
                        }
                    }
                    // Example: statuses 21, 10 and 20 give pairsSynced 1 and pairsError 1, so
                    // RmdSyncHasError(1, 1) is sent. Only a response with no 10 or 20 entries
                    // yields RmdSyncComplete.
                    if (pairsSynced == 0 && pairsError == 0) {
                        owner.interactHandler.onRemind(RmdSyncComplete())
                    } else {
                        owner.interactHandler.onRemind(RmdSyncHasError(pairsSynced, pairsError))
                    }
                    // The profile is saved once, after every entry has been applied. The adapter,
                    // if present, is then reloaded with the fragment's list state.
                    App.instance.saveProfile()
                    val adapter = owner.adapter
                    adapter?.reload(owner.listState)
                } catch (e: IOException) {
                    AppLogs.error("IOException@FileFragment.onSyncSucceeded:" + e.message)
                    owner.interactHandler.onException(ExcIO())
                } catch (e: JSONException) {
                    AppLogs.error("JSONException@FileFragment.onSyncSucceeded:" + e.message)
                    owner.interactHandler.onException(ExcJson())
                }
            }
        }
    }
}
