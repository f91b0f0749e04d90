/*
 * Collects an email address, sends it as a verification request and, when the request completes,
 * moves to the login_mail_verify_drop navigation destination. The submit listener goes through
 * handleVerifyMailClick into onLoginMailVerifyClick. That method blocks repeat taps, checks
 * connectivity and hands the ApiInvoker a prepared task. The task builds a VerifyApiMethod and
 * requests it, and its completion callback navigates. onCreateView has to run first because it
 * creates the interactHandler that every request step reads. onStart and onStop pair the toolbar
 * setup with the back callback.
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
import callbacks.LoginMailBackCallback
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import app.geometry.io.GeometryIoUtils
import app.security.VerifyApiMethod

/**
 * 邮箱登录-邮箱验证碎片类，用于提交用户输入的邮箱地址
 */
@Keep
class LoginMailVerifyFragment : Fragment()
{
    /**
     * Assigned in onCreateView, so reading it earlier throws. Request steps read it through the
     * fragment when they run, so after the view is recreated the new handler is the one used.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: LoginMailBackCallback? = null

    companion object
    {
        @JvmStatic //邮箱验证请求完成处理，导航到下一界面
        private fun navigateOnMailSent(activity: FragmentActivity)
        {
            // The NavController is looked up from the activity's nav_fragment host when the
            // request completes, not when the button is clicked.
            val controller = activity.findNavController(R.id.nav_fragment)
            controller.navigate(R.id.login_mail_verify_drop)
        }

        @JvmStatic //工具栏导航点击，结束活动
        private fun finishOnNavigationClick(activity: FragmentActivity, view: View) { activity.finish() }

        @JvmStatic //延迟后重新启用按钮，避免连续点击重复提交
        private fun enableViewAfterDelay(view: View) { view.isEnabled = true }

        @JvmStatic //提交按钮点击处理
        fun handleVerifyMailClick(fragment: LoginMailVerifyFragment, view: View) {
            fragment.onLoginMailVerifyClick(view)
        }

        @JvmStatic //构造邮箱验证请求并提交，请求完成后导航
        private fun sendVerifyMailRequest(editable: Editable, invoker: ApiInvoker, fragment: LoginMailVerifyFragment, activity: FragmentActivity) {
            // The Editable is turned into a string only here, when the task runs. If the task runs
            // later than the click, any edits made in between are what get sent.
            val method = VerifyApiMethod(editable.toString(), 0)
            invoker.request(method, fragment.interactHandler) { navigateOnMailSent(activity) }
        }
    }

    private fun onLoginMailVerifyClick(view: View)
    { //点击响应处理，邮箱验证-登录模式，防止多次点击，设置延迟任务，再获取邮箱输入框，取内容，检测连接是否可用，作请求
        // A disabled view delivers no clicks, so a second tap cannot start another request until
        // the posted task re-enables the button. With a click at t=0 the button returns at t=3 s,
        // whether or not the request has finished.
        view.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ enableViewAfterDelay(view) }, 3000L)
        val mailEditText = this.requireView().findViewById<EditTextView>(R.id.mail_login_verify_text)
        // Returns without a request if the input view or its text is null. The re-enable is
        // already posted, so the button still comes back after 3000 ms.
        val editable = (if (mailEditText != null) (mailEditText.text) else (null)) ?: run { return }
        val activity = requireActivity()
        // With no connection, no invoker is obtained and only a network error is reported through
        // interactHandler.
        if (Networks.hasConnection(activity)) { val invoker = ApiInvoker.getInstance()
            val task = { sendVerifyMailRequest(editable, invoker, this, activity) }
            invoker.prepare(interactHandler, task)
        } else { GeometryIoUtils.reportNetworkError(interactHandler) } }

    override fun onCreateView( //创建碎片视图
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ) //创建碎片布局
    : View?
    { val fragView: View = inflater.inflate(R.layout.fragment_login_mail_verify, container, false)
        val activity = requireActivity()
        // A new handler is created each time the view is created, with the activity passed for
        // both arguments.
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)
        val topbarItem = fragView.requireViewById<View>(R.id.login_mail_verify_submit) //找到提交按钮，设置点击监听
        topbarItem.setOnClickListener { handleVerifyMailClick(this, it) }
        return fragView
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() { //生命周期调整到可启动状态
        super.onStart()
        val activity = requireActivity()
        val navbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The toolbar belongs to the activity layout and may be absent. In that case the title and
        // navigation listener are skipped, but the back callback below is still registered.
        if (navbar != null) {
            navbar.title = App.instance.productName + " | " + getString(R.string.login_mail_verify_code)
            navbar.setNavigationOnClickListener { finishOnNavigationClick(activity, it) }
        }
        // A new back callback is added on every onStart and removed again in onStop.
        backCallback = LoginMailBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) }
    } }
