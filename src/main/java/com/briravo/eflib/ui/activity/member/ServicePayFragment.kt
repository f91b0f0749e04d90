/*
 * Shows the member service payment screen inside its host activity. onCreateView inflates the
 * layout, builds an InteractHandler from the activity and wires the payment button. onStart titles
 * the toolbar and makes its navigation icon finish the activity, then registers a fresh back
 * callback that onStop removes, so one is registered only while the fragment is started.
 */
package com.briravo.eflib.ui.activity.member

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import app.geometry.io.GeometryIoUtils
import memberback.ServiceBackCallback

@Keep
class ServicePayFragment : Fragment() {

    /**
     * Assigned in onCreateView; any read before that throws UninitializedPropertyAccessException.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: ServiceBackCallback? = null
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    private fun initAlipay() {
    }

    private fun onMemberServiceAlipayClick(view: View) {
        // Disabling first drops repeat taps until the delayed re-enable runs.
        view.isEnabled = false
        // Re-enable the button after three seconds
        Handler(Looper.getMainLooper()).postDelayed({ view.isEnabled = true }, 3000)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_service_pay, container, false)

        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        view.requireViewById<View>(R.id.btn_alipay)
            .setOnClickListener { onMemberServiceAlipayClick(it) }

        initAlipay()

        return view
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        val activity = requireActivity()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // Null when the activity layout has no R.id.toolbar, leaving title and navigation
        // unchanged.
        if (toolbar != null) {
            // For a product name "Foo" this reads "Foo | " followed by the localized title.
            toolbar.title = App.instance.productName + " | " + getString(R.string.title_member_service_pay)
            toolbar.setNavigationOnClickListener { activity.finish() }
        }

        val onBackPressedDispatcher = activity.onBackPressedDispatcher
        // Each onStart adds a ServiceBackCallback to the dispatcher, and onStop removes it again.
        backCallback = ServiceBackCallback(activity).also { onBackPressedDispatcher.addCallback(it) }
    }
}
