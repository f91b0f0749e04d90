/*
 * Submits an email address as a password-clearing request. When the request completes, it shows a
 * success reminder and closes the activity from that reminder. Unlike the verify screens, the
 * click path calls ApiInvoker.request directly without a prepare step, using a VerifyApiMethod
 * built with 2 as its second argument. onClearMailSubmitSucceeded closes the invoker before
 * reminding, and the activity finishes only through the reminder's callback. onCreateView sets up
 * the handler and submit listener, and onStart and onStop configure the toolbar and back callback.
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
import callbacks.PasswordClearMailSubmitBackCallback
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdMemberPasswordClearSucceeded
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import app.geometry.io.GeometryIoUtils
import app.security.VerifyApiMethod

@Keep
class PasswordClearMailSubmitFragment : Fragment()
{

    /**
     * Assigned in onCreateView and read through the fragment by the completion handler, so it must
     * be set before the request finishes.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: PasswordClearMailSubmitBackCallback? = null

    companion object
    {
        @JvmStatic   //请求完成处理，关闭请求并提示密码清除成功
        fun onClearMailSubmitSucceeded(invoker: ApiInvoker, fragment: PasswordClearMailSubmitFragment, activity: FragmentActivity) {
            // The invoker is closed first, so it is released before the reminder is shown and does
            // not depend on the reminder's callback.
            invoker.close()
            // finish is reached only through this reminder callback, not directly after onRemind
            // is called.
            fragment.interactHandler.onRemind(RmdMemberPasswordClearSucceeded()) { finishAfterReminder(activity) } //提示后结束活动
        }
        @JvmStatic //工具栏导航点击，结束活动
        private fun finishOnNavigationClick(activity: FragmentActivity, view: View)
        {
            activity.finish()
        }
        @JvmStatic //提示之后结束活动
        private fun finishAfterReminder(activity: FragmentActivity) {
            activity.finish()
        }
        @JvmStatic //延迟后重新启用按钮，避免连续点击重复提交
        private fun enableViewAfterDelay(view: View) {
            view.isEnabled = true
        }
        @JvmStatic   //提交按钮点击处理
        fun handleClearMailSubmitClick(fragment: PasswordClearMailSubmitFragment, view: View) {
            fragment.onPasswordClearMailSubmitClick(view)
        }
    }

    private fun onPasswordClearMailSubmitClick(view: View)
    { //点击响应处理，清除密码邮箱提交，防止多次点击，设置延迟任务，再获取邮箱输入框，取内容，检测连接是否可用，作请求
        // Disabling blocks further clicks until the posted task re-enables the button 3000 ms
        // later, even if the request is still running.
        view.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ enableViewAfterDelay(view) }, 3000L)
        // The ?. and ?: return pair exits before any request when the field or its text is null.
        // The re-enable is already posted, so the button still returns.
        val editable = this.requireView().findViewById<EditTextView>(R.id.mail_password_clear_submit_text)?.text ?: return
        val activity = requireActivity()
        if (Networks.hasConnection(activity)) { val invoker = ApiInvoker.getInstance()
            // The text is converted at click time here, not later inside a prepared task. The
            // lambda keeps this same invoker, so the completion handler closes the one that made
            // the request.
            invoker.request(VerifyApiMethod(editable.toString(), 2), this.interactHandler
            ) { onClearMailSubmitSucceeded(invoker, this, activity) }
        } else { GeometryIoUtils.reportNetworkError(interactHandler) } }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View? //创建碎片视图
    { val fragView: View = inflater.inflate(R.layout.fragment_password_clear_mail_submit, container, false)
        val activity = requireActivity()
        this.interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)
        val navbarItem = fragView.requireViewById<View>(R.id.password_clear_mail_submit)
        navbarItem.setOnClickListener { handleClearMailSubmitClick(this, it) }
        return fragView
    }

    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() { //生命周期调整到可启动状态
        super.onStart()
        val activity = requireActivity()
        val navbar = activity.findViewById<Toolbar>(R.id.toolbar) //工具栏属于活动布局，不属于碎片布局
        // If the activity has no toolbar, the title and navigation listener are skipped, while the
        // back callback is still registered.
        if (navbar != null) {
            navbar.title = App.instance.productName + " | " + getString(R.string.my_mobile_password_clear)
            navbar.setNavigationOnClickListener { finishOnNavigationClick(activity, it) }
        }
        // Registered on every onStart and removed again in onStop.
        backCallback = PasswordClearMailSubmitBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) }
    } }
