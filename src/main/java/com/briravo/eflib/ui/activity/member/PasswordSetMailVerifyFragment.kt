/*
 * Runs the first step of the password-set-by-mail flow: it takes an email address, sends it in a
 * verify request and then moves to the confirmation screen. A click disables the button for three
 * seconds and reads member_email. When the device is online, it calls ApiInvoker.prepare first,
 * and only in prepare's callback does sendVerifyRequest send a VerifyApiMethod with the address
 * and 0. That request's callback moves the nav_fragment host to password_set_mail_confirm. onStart
 * installs the toolbar title, finish-on-navigation and a finish-on-back callback, and onStop
 * removes the callback.
 */
package com.briravo.eflib.ui.activity.member

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import app.security.VerifyApiMethod
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import app.geometry.io.GeometryIoUtils

@Keep
class PasswordSetMailVerifyFragment : Fragment() {
    /**
     * sendVerifyRequest reads this through the fragment reference instead of taking it as a
     * parameter, so onCreateView must have run before any click.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: OnBackPressedCallback? = null

    companion object {
        private fun enableView(view: View) {
            view.isEnabled = true
        }

        /**
         * Called only from prepare's callback, so the request goes out only after prepare has
         * called back.
         */
        private fun sendVerifyRequest(editable: Editable, apiInvoker: ApiInvoker, fragment: PasswordSetMailVerifyFragment,
                                      activity: FragmentActivity) {
            // The address is converted inside the callback rather than at click time.
            val email = editable.toString()
            val request = VerifyApiMethod(email, 0)

            val interactHandler = fragment.interactHandler
            // The next screen is reached only through this callback; until then the user stays on
            // the email step.
            apiInvoker.request(request, interactHandler) { navigateOnSuccess(activity) }
        }

        private fun navigateOnSuccess(activity: FragmentActivity) {
            // The controller is resolved from the activity's nav_fragment host, so no
            // fragment-level NavController is needed in the companion.
            val navController = activity.findNavController(R.id.nav_fragment)
            navController.navigate(R.id.password_set_mail_confirm)
        }

        private fun finishActivity(activity: FragmentActivity, view: View) {
            activity.finish()
        }
    }

    fun onPasswordSetMailVerifyClick(view: View) {
        // The re-enable runs on a fixed 3000 ms timer, not on the request result, so it covers the
        // offline and missing-view paths too.
        view.isEnabled = false
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({ enableView(view) }, 3000)

        val fragmentView = requireView()

        val emailEdit = fragmentView.findViewById<EditTextView>(R.id.member_email)
        if (emailEdit != null) {
            val emailEditable = emailEdit.text
            if (emailEditable != null) {
                val activity = requireActivity()
                // When offline, prepare is never called and the error is reported through
                // interactHandler.
                if (Networks.hasConnection(activity)) {
                    val apiInvoker = ApiInvoker.getInstance()
                    // Unlike the confirm and submit steps, which call request directly, this step
                    // calls prepare first and reuses the same invoker instance for the request.
                    apiInvoker.prepare(interactHandler) { sendVerifyRequest(emailEditable, apiInvoker, this, activity) }
                } else {
                    GeometryIoUtils.reportNetworkError(interactHandler)
                }
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_password_set_mail_verify, container, false)

        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        val submitButton = fragmentView.requireViewById<View>(R.id.member_verify_and_submit)
        submitButton.setOnClickListener { onPasswordSetMailVerifyClick(it) }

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
            toolbar.title = "${App.instance.productName} | ${getString(R.string.member_mine_password_set_mail)}"
            toolbar.setNavigationOnClickListener { finishActivity(activity, it) }
        }

        // While started, back finishes the whole activity instead of leaving only this step.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity.finish()
            }
        }.also { backCallback = it })
    }
}
