/*
 * Routes each click on the home screen to one action chosen by the kind fixed at construction, so
 * one listener class serves several buttons. Kinds 0 and 1 set the bottom navigation and then open
 * either the painter or the paint destination. Kinds 2 and 3 open web pages in WebActivity. Kind 4
 * starts the version check that VersionCheckTask carries on, and any other kind goes to the
 * fragment's back handling.
 */
package app.syvobex

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.navigation.findNavController
import app.dispatch.RunnableDispatcher
import app.geometry.tool.NewDrawingCommand
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.fragment.HomeFragment
import com.briravo.eflib.App
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.briravo.eflib.network.EfWebsite
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.activity.WebActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

class HomeClickListener(private val fragment: HomeFragment, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val activity = fragment.requireActivity()
                activity.requireViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = 2131296707
                val intent = Intent()
                intent.setClass(activity, PainterActivity::class.java)
                // PainterActivity receives the new-drawing command name under the key command,
                // which separates this path from kind 1, where the paint destination is opened in
                // place by the navigation controller.
                intent.putExtra("command", NewDrawingCommand.commandName)
                activity.startActivity(intent)
            }
            1 -> {
                fragment.requireActivity().apply {
                    requireViewById<BottomNavigationView>(R.id.bottom_nav).selectedItemId = R.id.graphics
                    findNavController(R.id.nav_host_fragment).navigate(R.id.action_navigation_paint)
                }
            }
            2 -> {
                fragment.startActivity(Intent(fragment.requireContext(), WebActivity::class.java).apply {
                    putExtra("start_page", EfWebsite().getUrlPrivacyPolicy(App.instance.productId, App.instance.versionPrivacyPolicy))
                })
            }
            3 -> {
                fragment.startActivity(Intent(fragment.requireContext(), WebActivity::class.java).apply {
                    putExtra("start_page", EfWebsite().getUrlUserAgreement("easygeom", 1))
                })
            }
            4 -> {
                // Disabling the view first means further taps are ignored while a check is under
                // way; a RunnableDispatcher for this view, with kind 4, is queued on the main
                // looper to run 3000 ms later.
                view.isEnabled = false
                Handler(Looper.getMainLooper()).postDelayed(RunnableDispatcher(view, 4), 3000L)

                fragment.requireActivity().apply {
                    // Without a connection no request is made, and the fragment's handler gets an
                    // ExcNetwork instead.
                    if (Networks.hasConnection(this)) {
                        // The version request itself is sent once the invoker is prepared
                        ApiInvoker.getInstance().also {
                            it.prepare(fragment.interactHandler, VersionCheckTask(it, fragment, this, 0))
                        }
                    } else {
                        fragment.interactHandler.onException(ExcNetwork())
                    }
                }
            }
            else -> fragment.handleBackPress()
        }
    }
}
