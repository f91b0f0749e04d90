/*
 * Collects an email address for the password-clearing flow, sends it as a verification request
 * and, when the request completes, navigates to the password_clear_mail_verify_drop destination.
 * Clicks go from the submit listener through handleClearMailVerifyClick to
 * onPasswordClearMailVerifyClick. That method blocks repeat taps for 3000 ms, checks connectivity
 * and hands the ApiInvoker a prepared task. The task builds a VerifyApiMethod with 0 as its second
 * argument and requests it. onCreateView creates the interactHandler that every later step reads,
 * and onStart and onStop pair the toolbar setup with the back callback.
 */
package com.briravo.eflib.ui.activity.member

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.findNavController
import callbacks.PasswordClearMailVerifyBackCallback
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import app.geometry.io.GeometryIoUtils
import app.security.VerifyApiMethod

@Keep
class PasswordClearMailVerifyFragment : Fragment()
{
    /**
     * Set in onCreateView. sendClearMailVerifyRequest reads it through the fragment when the task
     * runs, so it must be set before any click.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: PasswordClearMailVerifyBackCallback? = null

    companion object
    {
        @JvmStatic //邮箱验证请求完成处理，导航到下一界面
        private fun navigateOnClearMailSent(activity: FragmentActivity)
        {
            // The NavController is resolved from the activity's nav_fragment host only when the
            // request completes.
            val controller = activity.findNavController(R.id.nav_fragment)
            controller.navigate(R.id.password_clear_mail_verify_drop)
        }

        @JvmStatic //工具栏导航点击，结束活动
        private fun finishOnNavigationClick(activity: FragmentActivity, view: View) {activity.finish()}

        @JvmStatic //延迟后重新启用按钮，避免连续点击重复提交
        private fun enableViewAfterDelay(view: View) { view.isEnabled = true }

        @JvmStatic //提交按钮点击处理
        fun handleClearMailVerifyClick(fragment: PasswordClearMailVerifyFragment, view: View)
        { fragment.onPasswordClearMailVerifyClick(view) }

        @JvmStatic
        //构造邮箱验证请求并提交，请求完成后导航
        private fun sendClearMailVerifyRequest(editable: Editable, invoker: ApiInvoker, fragment: PasswordClearMailVerifyFragment, activity: FragmentActivity)
        { val requestMethod = VerifyApiMethod(editable.toString(), 0)
            invoker.request(requestMethod, fragment.interactHandler) { navigateOnClearMailSent(activity) } }
    }

    private fun onPasswordClearMailVerifyClick(view: View)
    { view.isEnabled = false
        // With a click at t=0, the button stays disabled until t=3 s, whatever the request's
        // state; a disabled view delivers no further clicks.
        Handler(Looper.getMainLooper()).postDelayed({ enableViewAfterDelay(view) }, 3000L)
        val mailEditText = requireView().findViewById<EditTextView>(R.id.mail_password_clear_verify_text)
        // Returns before any request if the field or its text is null, while the delayed re-enable
        // still runs.
        val editable: Editable = (if (mailEditText != null) (mailEditText.text) else (null)) ?: run { return }
        val activity = requireActivity()
        // Without a connection, no invoker is obtained and only a network error is reported.
        if (Networks.hasConnection(activity)) { val invoker = ApiInvoker.getInstance()
            val task = { sendClearMailVerifyRequest(editable, invoker, this, activity) }
            invoker.prepare(this.interactHandler, task)
        } else { GeometryIoUtils.reportNetworkError(this.interactHandler) } }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? //每次创建视图时调用
    { val fragView = inflater.inflate(R.layout.fragment_password_clear_mail_verify, container, false)
        val activity = requireActivity()
        // A fresh handler is made on every view creation, with the activity passed for both
        // arguments.
        this.interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)
        val navbarItem = fragView.requireViewById<View>(R.id.password_clear_mail_verify_submit)
        navbarItem.setOnClickListener { handleClearMailVerifyClick(this, it) }
        return fragView
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart()
    { super.onStart()
        val activity = requireActivity()
        val navbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar comes from the activity layout. When it is missing, only the title and
        // navigation listener are skipped; the back callback is still added.
        if (navbar != null) {
            navbar.title = App.instance.productName + " | " + getString(R.string.my_mobile_password_clear)
            navbar.setNavigationOnClickListener { finishOnNavigationClick(activity, it) }
        }
        // A back callback is added each time the fragment starts and removed when it stops.
        backCallback = PasswordClearMailVerifyBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) }
    } }
