/*
 * Shows the mail verification code form and sends the code as a login request. The submit button
 * gets a ClickDispatcher for this fragment. onLoginMailSubmitClick reads the code and, if there is
 * a connection, passes ApiInvoker.request a LoginMailSubmit with the code, a generated secret and
 * a generated nickname, plus a FragmentApiTask. memberLoginAndFinish gives the invoker's API data
 * to App.instance.memberLogin, finishes the activity and closes the invoker in every case. onStart
 * and onStop set the toolbar and add or remove a back-press callback.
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
import app.dispatch.ClickDispatcher
import app.dispatch.RunnableDispatcher
import app.login.LoginMailSubmit
import app.member.dispatch.FragmentApiTask
import app.member.dispatch.MemberClickListener
import app.navigation.LoginMailSubmitBackCallback
import app.geometry.io.GeometryIoUtils.createInteractHandler
import app.geometry.io.GeometryIoUtils.createRandomFromSeed
import app.geometry.io.GeometryIoUtils.reportNetworkError
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.string.generator.ShuffleGenerator
import com.briravo.eflib.ui.view.general.EditTextView
import java.io.IOException
import java.security.SecureRandom
import org.json.JSONException

@Keep
class LoginMailSubmitFragment : Fragment() {

    /**
     * Set in onCreateView through createInteractHandler, so onLoginMailSubmitClick and
     * memberLoginAndFinish need the view to have been created first.
     */
    private lateinit var interactHandler: InteractHandler
    private var backCallback: LoginMailSubmitBackCallback? = null

    fun enableView(view: View) { view.isEnabled = true }

    fun finishActivity(activity: FragmentActivity, view: View) {
        activity.finish()
    }

    /**
     * Inside invoker.run, getApiData and close refer to the invoker. IOException and JSONException
     * are logged and reported; close in finally runs on success, on either caught error and on any
     * other throw. navigateUp is set only if memberLogin returns normally.
     */
    fun memberLoginAndFinish(invoker: ApiInvoker, activity: FragmentActivity, fragment: LoginMailSubmitFragment): Unit = invoker.run {
        try {
            App.instance.memberLogin(getApiData())
            App.instance.uiFlags.navigateUp = true
            activity.finish()
        }
        catch (ex: IOException) {
            AppLogs.error("IOException@LoginMailSubmitFragment.onLoginMailSubmitClick:" + ex.message)
            fragment.interactHandler.onException(ExcIO())
        }
        catch (ex: JSONException) {
            AppLogs.error("JSONException@LoginMailSubmitFragment.onLoginMailSubmitClick:" + ex.message)
            fragment.interactHandler.onException(ExcJson())
        }
        finally { close() }
    }

    fun onLoginMailSubmitClick(view: View) {
        view.isEnabled = false
        // re-enable the button after three seconds
        Handler(Looper.getMainLooper()).postDelayed(
            RunnableDispatcher(view, 8), 3000
        )

        // findViewById may return null; then text is null and the click only disables the button
        // and queues the delayed runnable. An empty code is not null, so it is still sent.
        val mailCode = requireView().findViewById<EditTextView>(R.id.edc_email_code)?.text
        if (mailCode != null) {
            val activity = requireActivity()
            if (Networks.hasConnection(activity)) {
                ApiInvoker.getInstance().also {
                    val generator = ShuffleGenerator()
                    // The Random is seeded from a SecureRandom long. Each generate call gets its
                    // own nextLong seed, so the secret and the nickname suffix come from different
                    // seeds.
                    val random = createRandomFromSeed(SecureRandom().nextLong())
                    // The secret is set on the request only; this fragment keeps no copy of it.
                    val secret = generator.generate(32, 15, random.nextLong())
                    it.request(
                        LoginMailSubmit().also { ctx -> ctx.apply {
                            verifyCode = mailCode.toString()
                            this.secret = secret
                            // The nickname is the prompt_mailnickname string followed by a
                            // generated suffix.
                            nickName = getString(R.string.prompt_mailnickname) +
                                generator.generate(8, 7, random.nextLong())
                        }},
                        interactHandler, FragmentApiTask(it, activity,
                            this@LoginMailSubmitFragment, 1))
                }

            } else { reportNetworkError(interactHandler) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?)
    : View? {

        val view = inflater.inflate(R.layout.fragment_member_loginmail_submit, container, false)

        // The same activity is passed as both arguments.
        requireActivity().let { activity ->
            interactHandler = createInteractHandler(activity, activity)
        }

        view.requireViewById<View>(R.id.button_mail_submit).setOnClickListener(
            ClickDispatcher(this, 21))

        return view
    }

    /**
     * Paired with addCallback in onStart, so each start leaves at most one callback from this
     * fragment registered.
     */
    override fun onStop() {
        backCallback?.remove()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        activity.findViewById<Toolbar>(R.id.toolbar)?.let { toolbar ->
            toolbar.title = App.instance.productName + " | " + getString(R.string.title_mailverify)
            toolbar.setNavigationOnClickListener(MemberClickListener(activity, 3))
        }
        // A new back-press callback is added on every onStart and removed again in onStop.
        backCallback = LoginMailSubmitBackCallback(activity).also { activity.onBackPressedDispatcher.addCallback(it) }
    }
}
