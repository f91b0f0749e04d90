/*
 * Runs the last step of the password-set-by-mail flow: it reads two text fields, requires them to
 * match and sends the value to the server. A click disables the submit button for three seconds,
 * finds the member_password and member_password_confirm fields and passes them to requestSubmit.
 * That method checks connectivity first, then equality, and only then sends a VerifyApiMethod with
 * the text and 4. The request callback goes to onPasswordSetSucceeded, which closes the
 * ApiInvoker, shows a success reminder and finishes the activity once the reminder calls back.
 * onStart and onStop manage the toolbar and a back callback that also finishes the activity.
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
import app.security.VerifyApiMethod
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdMemberPasswordSetSucceeded
import com.briravo.eflib.interaction.reminder.RmdPasswordConfirmMismatch
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import app.geometry.io.GeometryIoUtils

@Keep
class PasswordSetMailSubmitFragment : Fragment() {
    /**
     * Set in onCreateView; onPasswordSetSucceeded reads it through the fragment reference, so that
     * fragment must already have created its view.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: OnBackPressedCallback? = null

    companion object {
        private fun enableView(view: View) {
            view.isEnabled = true
        }

        private fun requestSubmit(emailEdit: EditTextView, passwordEdit: EditTextView,
                                  interactHandler: InteractHandler, fragment: PasswordSetMailSubmitFragment,
                                  activity: FragmentActivity) {
            // A null Editable on either field ends the submit with no reminder; the click
            // handler's timer still re-enables the button.
            val emailEditable = emailEdit.text ?: return
            val passwordEditable = passwordEdit.text ?: return

            // Connectivity is checked before the match, so when offline a mismatch is not
            // reported, only the network error.
            if (Networks.hasConnection(activity)) {
                val address = emailEditable.toString()
                // This is an exact string comparison that counts case and whitespace: "abc"
                // against "abc " gives RmdPasswordConfirmMismatch. Two empty fields compare equal
                // and are sent.
                if (address == passwordEditable.toString()) {
                    val request = VerifyApiMethod(address, 4)
                    val apiInvoker = ApiInvoker.getInstance()
                    // The same invoker instance is passed into the callback, so the instance that
                    // made the request is the one that gets closed.
                    apiInvoker.request(request, interactHandler) { onPasswordSetSucceeded(apiInvoker, fragment, activity) }
                } else {
                    interactHandler.onRemind(RmdPasswordConfirmMismatch())
                }
            } else {
                GeometryIoUtils.reportNetworkError(interactHandler)
            }
        }

        /**
         * Public and JvmStatic, so Java code can call it as a static method on the fragment class.
         */
        @JvmStatic
        fun onPasswordSetSucceeded(apiInvoker: ApiInvoker, fragment: PasswordSetMailSubmitFragment,
                                           activity: FragmentActivity) {
            // The invoker is closed before the reminder is shown, so nothing after this point may
            // send through it.
            apiInvoker.close()
            // The activity finishes only in the reminder's callback, so the success message is
            // shown before the screen closes.
            fragment.interactHandler.onRemind(RmdMemberPasswordSetSucceeded()) {
                activity.finish()
            }
        }

        private fun finishActivity(activity: FragmentActivity, view: View) {
            activity.finish()
        }
    }

    fun onPasswordSetMailSubmitClick(view: View) {
        // The button is disabled before the early returns below, so even a missing field leaves it
        // re-enabled after 3000 ms.
        view.isEnabled = false
        val mainHandler = Handler(Looper.getMainLooper())
        mainHandler.postDelayed({ enableView(view) }, 3000)

        val fragmentView = requireView()

        // The variable named emailEdit is bound to the member_password field and passwordEdit to
        // member_password_confirm; if either view is missing, the click returns with no message.
        val emailEdit = fragmentView.findViewById<EditTextView>(R.id.member_password) ?: return

        val passwordEdit = fragmentView.findViewById<EditTextView>(R.id.member_password_confirm) ?: return

        val activity = requireActivity()
        requestSubmit(emailEdit, passwordEdit, interactHandler, this, activity)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val fragmentView = inflater.inflate(R.layout.fragment_password_set_mail_submit, container, false)

        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        val submitButton = fragmentView.requireViewById<View>(R.id.member_submit)
        submitButton.setOnClickListener { onPasswordSetMailSubmitClick(it) }

        return fragmentView
    }

    override fun onStop() {
        // Pairs with the addCallback in onStart so that only one back callback from this fragment
        // is registered while it is started.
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

        // While this fragment is started, back finishes the activity instead of popping back to
        // the earlier steps.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity.finish()
            }
        }.also { backCallback = it })
    }
}
