/*
 * Runs the code-entry step of a password-set-by-mail flow and sends the typed code to the server.
 * A click on the confirm button disables it for three seconds and reads the member_code field.
 * When the device has a connection, it sends a VerifyApiMethod built from the code and 3 through
 * the shared ApiInvoker, whose callback moves the nav_fragment host to password_set_mail_success.
 * onStart sets the toolbar title and makes toolbar navigation and system back finish the whole
 * activity; onStop removes that back callback.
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
class PasswordSetMailConfirmFragment : Fragment() {
    /**
     * Set in onCreateView, which also attaches the only click listener, so the click handler never
     * runs before it is initialized.
     */
    private lateinit var interactHandler: InteractHandler
    /**
     * Kept so onStop can remove exactly the callback onStart added; without removal, each return
     * to the started state would stack another callback on the dispatcher.
     */
    private var backCallback: OnBackPressedCallback? = null

    companion object {
        private fun enableView(view: View) {
            view.isEnabled = true
        }

        private fun requestSubmit(editable: Editable, interactHandler: InteractHandler, activity: FragmentActivity) {
            // An empty field is still sent as an empty string; no length or format check happens
            // before the request.
            val code = editable.toString()
            val request = VerifyApiMethod(code, 3)
            // Navigation is deferred to the callback, so the screen stays on this step until
            // ApiInvoker invokes it.
            ApiInvoker.getInstance().request(request, interactHandler) { navigateOnSuccess(activity) }
        }

        private fun navigateOnSuccess(activity: FragmentActivity) {
            // The controller comes from the activity's nav_fragment host rather than from this
            // fragment, which lets the static companion navigate with only the activity in hand.
            val navController = activity.findNavController(R.id.nav_fragment)
            navController.navigate(R.id.password_set_mail_success)
        }

        private fun finishActivity(activity: FragmentActivity, view: View) {
            activity.finish()
        }
    }

    fun onPasswordSetMailConfirmClick(view: View) {
        // Disabling comes before any check, and the re-enable is on a 3000 ms timer rather than
        // tied to the request, so the button returns after three seconds on every path, including
        // offline, even while a request may still be running.
        view.isEnabled = false
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({ enableView(view) }, 3000)

        val fragmentView = requireView()

        val codeEdit = fragmentView.findViewById<EditTextView>(R.id.member_code)
        if (codeEdit != null) {
            val codeEditable = codeEdit.text
            if (codeEditable != null) {
                val activity = requireActivity()
                // When offline, nothing is sent and the error is reported through interactHandler.
                if (Networks.hasConnection(activity)) {
                    requestSubmit(codeEditable, interactHandler, activity)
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
        val fragmentView = inflater.inflate(R.layout.fragment_password_set_mail_confirm, container, false)

        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        val submitButton = fragmentView.requireViewById<View>(R.id.member_confirm_and_submit)
        submitButton.setOnClickListener { onPasswordSetMailConfirmClick(it) }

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
            // member_mine_password_set_mail string.
            toolbar.title = "${App.instance.productName} | ${getString(R.string.member_mine_password_set_mail)}"
            toolbar.setNavigationOnClickListener { finishActivity(activity, it) }
        }

        // Enabled from creation, so while this fragment is started, back finishes the activity
        // instead of returning to the earlier step in the navigation graph.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity.finish()
            }
        }.also { backCallback = it })
    }
}
