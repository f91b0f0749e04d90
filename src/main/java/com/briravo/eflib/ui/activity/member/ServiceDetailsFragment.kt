/*
 * Shows the member service details screen, whose single button starts a three-stage ApiInvoker
 * chain. A click disables the button for three seconds and, when online, calls identify. Its
 * callback calls prepareAlipay, which calls prepare; prepare's callback calls requestOrderInfo,
 * which sends an OrderInfoRetrieve request, and that request's callback closes the invoker. Each
 * stage starts only from the previous stage's callback, and all stages share one ApiInvoker
 * instance and the fragment's interactHandler. onStart sets the toolbar and a back callback that
 * finish the activity, and onStop removes that callback.
 */
package com.briravo.eflib.ui.activity.member

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.network.api.identified.OrderInfoRetrieve
import app.geometry.io.GeometryIoUtils

@Keep
class ServiceDetailsFragment : Fragment() {
    /**
     * Set in onCreateView before the click listener is attached; every stage of the chain reads it
     * through the fragment.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: OnBackPressedCallback? = null
    /**
     * One main-looper Handler per fragment, reused by every click to schedule the button
     * re-enable.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    companion object {
        private fun prepareAlipay(apiInvoker: ApiInvoker, fragment: ServiceDetailsFragment) {
            // This is the second stage, reached only from identify's callback in
            // onMemberServiceAlipayClick.
            apiInvoker.prepare(fragment.interactHandler) { requestOrderInfo(apiInvoker, fragment) }
        }

        private fun requestOrderInfo(apiInvoker: ApiInvoker, fragment: ServiceDetailsFragment) {
            val request = OrderInfoRetrieve()
            // This is the final stage: the invoker is closed only after this request calls back.
            apiInvoker.request(request, fragment.interactHandler) { closeInvoker(apiInvoker, fragment) }
        }

        private fun enableView(view: View) {
            view.isEnabled = true
        }

        private fun closeInvoker(invoker: ApiInvoker, fragment: ServiceDetailsFragment) {
            invoker.close()
        }

        private fun finishActivity(activity: FragmentActivity, view: View) {
            activity.finish()
        }
    }

    private fun initAlipay() {
    }

    fun onMemberServiceAlipayClick(view: View) {
        // The button comes back after 3000 ms whatever the chain's state, so a second tap can
        // start a new chain while an earlier one is still pending.
        view.isEnabled = false
        mainHandler.postDelayed({ enableView(view) }, 3000)

        val activity = requireActivity()
        // When offline, identify is not called and only the network error is reported.
        if (Networks.hasConnection(activity)) {
            val apiInvoker = ApiInvoker.getInstance()
            // This is the first stage; the fragment is passed on so later stages can reach its
            // interactHandler.
            apiInvoker.identify(interactHandler) { prepareAlipay(apiInvoker, this) }
        } else {
            GeometryIoUtils.reportNetworkError(interactHandler)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_member_service_details, container, false)

        val activity = requireActivity()
        // Created before the listener below is attached, so a click always finds it initialized.
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        val confirmButton = fragmentView.requireViewById<View>(R.id.member_service_alipay)
        confirmButton.setOnClickListener { onMemberServiceAlipayClick(it) }

        initAlipay()

        return fragmentView
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        val activity = requireActivity()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            // With a product name X the title reads "X | " followed by the
            // member_mine_service_details string.
            toolbar.title = "${App.instance.productName} | ${getString(R.string.member_mine_service_details)}"
            toolbar.setNavigationOnClickListener { finishActivity(activity, it) }
        }

        // Registered on every start and removed on every stop, so back finishes the activity only
        // while this fragment is started.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity.finish()
            }
        }.also { backCallback = it })
    }

}
