/*
 * Handles the file screen's buttons, chosen by kind: kinds 0 to 2 select that category, kind 3
 * starts a sync, and any other kind goes back. A sync disables the pressed button and posts
 * RunnableDispatcher(v, 3) to the main looper after 3000 ms. It then either reports ExcNetwork, or
 * switches to category 1, refreshes the list and runs identify, prepare and the package sync in
 * turn through IdentifyAction.
 */
package app.syvobex

import android.os.Handler
import android.os.Looper
import android.view.View
import app.dispatch.RunnableDispatcher
import com.briravo.easygeom.ui.fragment.FileFragment
import com.briravo.eflib.App
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker

class FragmentButtonClick(
    val fragment: FileFragment,
    val kind: Int
) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                this.fragment.selectCategory(0);
            }

            1 -> {
                this.fragment.selectCategory(1);
            }

            2 -> {
                this.fragment.selectCategory(2);
            }

            3 -> {
                val tag = this.fragment
                // The button is disabled before the connection check, so it is disabled even when
                // no sync is sent.
                v.isEnabled = false
                Handler(Looper.getMainLooper()).postDelayed(RunnableDispatcher(v, 3), 3000L)
                val fragmentActivity = tag.requireActivity()
                val parentActivity =  fragmentActivity

                if (!Networks.hasConnection(parentActivity)) {
                    val interactHandler = tag.interactHandler
                    val excNetwork = ExcNetwork()
                    interactHandler.onException(excNetwork)
                } else {
                    tag.selectCategory(1);
                    
                    val fileListAdapter =  tag.adapter
                    fileListAdapter?.update(tag.category)
                    val app = App.instance
                    val fileMap = app.profile.fileMap
                    val apiInvoker = ApiInvoker.getInstance()

                    val interactHandler2 = tag.interactHandler

                    // This constructor's argument order selects kind 0, which prepares before
                    // syncing.
                    val identifyAction = IdentifyAction(apiInvoker, tag, fileMap)
                    apiInvoker.identify(interactHandler2, identifyAction)
                }
            }

            else -> {
                this.fragment.onGoBackClick();
            }
        }
    }
}
