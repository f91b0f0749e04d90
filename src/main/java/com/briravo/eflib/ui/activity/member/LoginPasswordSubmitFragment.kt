/*
 * Sends an entered account and password as a login request. When the request completes, it stores
 * the returned data as the logged-in member and closes the activity. The submit listener reaches
 * onLoginPasswordClick through handleLoginSubmitClick. That method blocks repeat taps, checks
 * connectivity and gives the ApiInvoker a task that builds a LoginPasswordState and requests it.
 * submitMemberLogin then handles the result: it turns I/O and JSON failures into handler
 * exceptions and closes the invoker on every path. interactHandler is created in onCreateView and
 * must exist before any click or completion reaches it.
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
import callbacks.LoginPasswordBackCallback
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.ui.view.general.EditTextView
import animation2.LoginPasswordState
import app.geometry.io.GeometryIoUtils
import org.json.JSONException
import java.io.IOException

/**
 * 密码登录-提交碎片类，用于提交用户输入的账号和密码进行登录
 */
@Keep
class LoginPasswordSubmitFragment : Fragment() {
    /**
     * Set in onCreateView. submitMemberLogin reads it through the fragment, so error reports go to
     * whichever handler the current view created.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: LoginPasswordBackCallback? = null

    companion object {
        @JvmStatic//登录请求完成处理，保存登录数据并结束活动
        fun submitMemberLogin(
            invoker: ApiInvoker,
            activity: FragmentActivity,
            fragment: LoginPasswordSubmitFragment
        ) {
            try {
                // getApiData and memberLogin are both inside the try. An IOException or
                // JSONException from either one skips the flag and the finish, so the activity
                // stays open and shows the mapped exception.
                App.instance.memberLogin(invoker.getApiData())
                val flagsUI = App.instance.uiFlags
                // Set only on the success path; a failed login leaves navigateUp unchanged.
                flagsUI.navigateUp= true //设置导航返回标志
                activity.finish()
            } catch (ex: IOException) {
                AppLogs.error("IOException@LoginPasswordSubmitFragment.onLoginPasswordClick:" + ex.message)
                fragment.interactHandler.onException(ExcIO())
            } catch (ex: JSONException) {
                AppLogs.error("JSONException@LoginPasswordSubmitFragment.onLoginPasswordClick:" + ex.message)
                fragment.interactHandler.onException(ExcJson())
            } finally { invoker.close() }
        }

        @JvmStatic //工具栏导航点击，结束活动
        private fun finishOnNavigationClick(activity: FragmentActivity, view: View) {
            activity.finish()
        }

        @JvmStatic //延迟后重新启用按钮，避免连续点击重复提交
        private fun enableViewAfterDelay(view: View) {
            view.isEnabled = true
        }

        @JvmStatic //提交按钮点击处理
        fun handleLoginSubmitClick(fragment: LoginPasswordSubmitFragment, view: View) {
            fragment.onLoginPasswordClick(view)
        }
    }


    private fun onLoginPasswordClick(view: View) { //点击响应处理，账号密码-登录模式，防止多次点击，设置延迟任务，再作请求
        // A disabled view delivers no clicks, so a second tap within the 3000 ms window cannot
        // start another login. The button is re-enabled on the main looper regardless of the
        // request's outcome.
        view.isEnabled = false //视图实例的setEnabled方法主要用于设置视图启用状态
        Handler(Looper.getMainLooper()).postDelayed(
            { enableViewAfterDelay(view) }, 3000L
        ) //3秒后重新启用按钮
        val fragView = requireView() //获取视图控件，再获取账号和密码输入框，取内容，检测连接是否可用，作请求
        val mailText = fragView.findViewById<EditTextView>(R.id.login_password_mail_text)
        // If the mail field or its text is null, the method returns before any request, and the
        // button waits out the same delay.
        val editableMail = mailText?.text ?: return
        val passwordText = fragView.findViewById<EditTextView>(R.id.login_password_text)
        // Both fields must be present; if the password field or its text is null, nothing is sent
        // either.
        val editablePassword = passwordText?.text ?: return
        val activity = requireActivity()
        if (Networks.hasConnection(activity)) { val invoker = ApiInvoker.getInstance()
            // Both fields are converted to strings only when the prepared task runs, so the values
            // sent are the ones present at that moment.
            invoker.prepare(interactHandler) {
                val state = LoginPasswordState(editableMail.toString(), editablePassword.toString())
                // The completion callback passes this same invoker to submitMemberLogin, which
                // reads its data and then closes it.
                invoker.request(state, interactHandler) { submitMemberLogin(invoker, activity, this) }
            }
        } else { GeometryIoUtils.reportNetworkError(interactHandler) }}

    override fun onCreateView( //创建碎片视图
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        val fragView = inflater.inflate(R.layout.fragment_login_password_submit, container, false) //创建碎片布局
        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)
        val navBarItem = fragView.requireViewById<View>(R.id.login_password_submit) //找到提交按钮，设置点击监听
        navBarItem.setOnClickListener { handleLoginSubmitClick(this, it) }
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
        // If the activity has no toolbar, the title and navigation listener are skipped, but the
        // back callback is still registered.
        if (navbar != null) {
            navbar.title = App.instance.productName + " | " + getString(R.string.login_mobile_password)
            navbar.setNavigationOnClickListener { finishOnNavigationClick(activity, it) }
        }
        // Each onStart registers a back callback on the activity dispatcher; onStop removes it.
        backCallback = LoginPasswordBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) } //注册返回键回调
    } }
