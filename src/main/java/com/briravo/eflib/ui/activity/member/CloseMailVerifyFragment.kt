/*
 * Handles the first step of closing a membership. A click on the verify toolbar reads the
 * verifyMail field and, when a connection exists, prepares the shared ApiInvoker before sending a
 * VerifyApiMethod request. The request's callback moves the nav controller to the submit step. A
 * missing connection and request errors go to the interactHandler built in onCreateView. onStart
 * titles the toolbar and registers a back callback, which onStop removes.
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
import androidx.navigation.findNavController

import callback.VerifyBackPressedCallback

import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView

import app.geometry.io.GeometryIoUtils.createInteractHandler
import app.geometry.io.GeometryIoUtils.reportNetworkError

import app.security.VerifyApiMethod

@Keep
class CloseMailVerifyFragment : Fragment() {
    /**
     * Assigned in onCreateView; the click handler reads it, so clicks must not arrive before the
     * view exists.
     */
    private lateinit var interactHandler: InteractHandler
    /**
     * Null until onStart, and kept so that onStop can remove exactly the callback added there.
     */
    private var backCallback: VerifyBackPressedCallback? = null

    fun onCloseMailVerifyClick(view: View) {
        view.isEnabled = false
        // Keep the button disabled for three seconds to block repeated submits
        Handler(Looper.getMainLooper()).postDelayed({ view.isEnabled = true }, 3000L)
        val editTextView = requireView().findViewById<EditTextView>(R.id.verifyMail)
        // A missing field or null text skips the request, but the button still stays disabled for
        // three seconds.
        editTextView?.text?.apply {
            val activity = requireActivity()
            if (Networks.hasConnection(activity)) {
                val invoker = ApiInvoker.getInstance()
                // The request is built only inside prepare's callback, so nothing is sent unless
                // prepare invokes it; both steps report to the same handler.
                invoker.prepare(interactHandler) {
                    // toString() here resolves to the field's text, which is the apply receiver,
                    // not to the fragment.
                    val apiMethod = VerifyApiMethod(toString(), 0)
                    invoker.request(apiMethod, interactHandler) {
                        // Navigation goes through the activity's nav_fragment host along the
                        // action from the verify destination to the submit destination.
                        activity.findNavController(R.id.nav_fragment)
                            .navigate(R.id.action_close_mail_verify_to_close_mail_submit)
                    }
                }
            } else reportNetworkError(interactHandler)
        }
    }

    @Suppress("DuplicatedCode")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val result = inflater.inflate(R.layout.x_member_close_verify, container, false)
        requireActivity().also {
            interactHandler = createInteractHandler(it, it)
            // The listener is attached to the verifyToolbar view, so that view is what gets
            // disabled and re-enabled.
            result.requireViewById<View>(R.id.verifyToolbar).setOnClickListener { view ->
                onCloseMailVerifyClick(view)
            }
        }
        return result
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        requireActivity().apply {
            findViewById<Toolbar>(R.id.toolbar)?.apply {
                title = "${App.instance.productName} | ${this@CloseMailVerifyFragment.getString(R.string.member_lnk_close)}"
                // The navigation icon finishes the host activity instead of returning to an
                // earlier fragment.
                setNavigationOnClickListener { finish() }
            }
            // onStart runs again on each restart; onStop removes this back callback again.
            backCallback = VerifyBackPressedCallback(this).also { onBackPressedDispatcher.addCallback(it) }
        }
    }
}
