/*
 * Handles the final step of closing a membership. A click on the submit toolbar reads the
 * verifyOldPassword field and, when a connection exists, sends a VerifyApiMethod request through
 * the shared ApiInvoker together with a FragmentApiTask. The companion's submitMemberClose
 * performs the close from the invoker's data and then finishes the activity. The interactHandler
 * built in onCreateView receives network, IO and JSON errors, so it must exist before any click or
 * close call. onStart and onStop add and remove the back callback in pairs.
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
import androidx.fragment.app.FragmentActivity

import app.member.dispatch.FragmentApiTask

import callback.SubmitBackPressedCallback

import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView

import app.geometry.io.GeometryIoUtils.createInteractHandler
import app.geometry.io.GeometryIoUtils.reportNetworkError

import java.io.IOException

import org.json.JSONException

import app.security.VerifyApiMethod

@Keep
class CloseMailSubmitFragment : Fragment() {
    /**
     * Set in onCreateView and read by onSubmitClick and submitMemberClose, so neither may run
     * before the view is created, or the lateinit access throws.
     */
    private lateinit var interactHandler: InteractHandler
    /**
     * Stays null until the first onStart and holds the instance registered there, so onStop
     * removes that same callback.
     */
    private var backCallback: SubmitBackPressedCallback? = null

    fun onSubmitClick(view: View) {
        view.isEnabled = false
        // Keep the button disabled for three seconds to block repeated submits
        Handler(Looper.getMainLooper()).postDelayed({ view.isEnabled = true }, 3000L)
        // If the field is missing or its text is null, the ?. chain does nothing, yet the button
        // still stays disabled for the full three seconds.
        val editTextView = requireView().findViewById<EditTextView>(R.id.verifyOldPassword)
        editTextView?.text?.apply {
            val activity = requireActivity()
            if (Networks.hasConnection(activity)) {
                val invoker = ApiInvoker.getInstance()
                // Inside apply, toString() resolves to the field's text rather than the fragment,
                // so the entered characters become the request's first argument.
                val apiMethod = VerifyApiMethod(toString(), 1)
                // The task receives the same invoker, activity and fragment that submitMemberClose
                // takes as its parameters.
                invoker.request(apiMethod, interactHandler, FragmentApiTask(invoker, activity, this@CloseMailSubmitFragment, 0))
            } else reportNetworkError(interactHandler)
        }
    }

    companion object {
        @JvmStatic
        fun submitMemberClose(invoker: ApiInvoker, activity: FragmentActivity, fragment: CloseMailSubmitFragment) {
            // memberClose must succeed before the navigateUp flag is set and the activity
            // finishes; if it throws, the screen stays open and the error goes to the fragment's
            // handler.
            try {
                App.instance.memberClose(invoker.getApiData())
                App.instance.uiFlags.navigateUp = true
                activity.finish()
            } catch (e: IOException) {
                AppLogs.error("IOException@CloseMailSubmitFragment.onCloseMailSubmitClick:" + e.message)
                fragment.interactHandler.onException(ExcIO())
            } catch (e: JSONException) {
                AppLogs.error("JSONException@CloseMailSubmitFragment.onCloseMailSubmitClick:" + e.message)
                fragment.interactHandler.onException(ExcJson())
            } finally {
                // Runs after success, after either caught failure and when any other exception
                // propagates, so the invoker is closed on every path.
                invoker.close()
            }
        }
    }

    @Suppress("DuplicatedCode")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val result = inflater.inflate(R.layout.x_member_close_submit, container, false)
        requireActivity().also {
            interactHandler = createInteractHandler(it, it)
            // The listener is attached to the submitToolbar view and passes that view on, so the
            // toolbar itself is what gets disabled.
            result.requireViewById<View>(R.id.submitToolbar).setOnClickListener { view ->
                onSubmitClick(view)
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
                title = "${App.instance.productName} | ${this@CloseMailSubmitFragment.getString(R.string.member_lnk_close)}"
                // The navigation icon finishes the whole host activity instead of leaving only
                // this fragment.
                setNavigationOnClickListener { finish() }
            }
            // onStart runs again each time the fragment restarts; onStop removes this callback.
            backCallback = SubmitBackPressedCallback(this).also { onBackPressedDispatcher.addCallback(it) }
        }
    }
}
