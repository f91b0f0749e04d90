/*
 * Shows the About options page: links that open web pages in an in-app browser destination, an
 * update check, and extra menu rows supplied by App.instance. onCreateView creates the
 * InteractHandler that the update check reports through, then wires each button. The update check
 * runs prepare, then request, then compares the installed build number with the server's and
 * always closes the ApiInvoker afterwards. Back handling goes through onGoBackClick, reached from
 * the toolbar, and through an AboutBackCallback that exists only between onStart and onStop.
 */
package com.briravo.eflib.ui.activity.option

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.android.menu.MenuInfo
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.RmdVersionIsBeta
import com.briravo.eflib.interaction.reminder.RmdVersionIsLatest
import com.briravo.eflib.network.EfDistributor
import com.briravo.eflib.network.EfWebsite
import com.briravo.eflib.network.Networks
import com.briravo.eflib.network.api.ApiInvoker
import com.briravo.eflib.network.api.verified.VersionLatestSubmit
import app.geometry.io.GeometryIoUtils
import optionback.AboutBackCallback
import org.json.JSONException

@Keep
class OptionAboutFragment : Fragment() {

    /**
     * Set in onCreateView before any click listener can fire, so click handlers can rely on it.
     */
    private lateinit var interactHandler: InteractHandler

    /**
     * Non-null only while the fragment is started.
     */
    private var backCallback: AboutBackCallback? = null

    /**
     * The button stays disabled for 3000 ms whatever the outcome. Without a connection it only
     * reports a network error; otherwise the comparison runs inside the request callback nested in
     * the prepare callback.
     */
    @Suppress("DEPRECATION")
    private fun onAboutCheckUpdatesClick(view: View) {
        view.isEnabled = false
        Handler(Looper.getMainLooper()).postDelayed({ view.isEnabled = true }, 3000)

        val activity = requireActivity()
        if (Networks.hasConnection(activity)) {
            val apiInvoker = ApiInvoker.getInstance()
            apiInvoker.prepare(interactHandler) {
                val submit = VersionLatestSubmit()
                apiInvoker.request(submit, interactHandler) {
                    // Compare the installed build with the latest build reported by the server
                    try {
                        val packageInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)

                        val versionCode = packageInfo.longVersionCode
                        // Name and version are joined with no separator, e.g. "Foo" and "1.2" give
                        // "Foo1.2".
                        val versionString = App.instance.productName + packageInfo.versionName

                        // getLong throws JSONException when "VersionBuild" is missing or not
                        // numeric, which lands in the catch below.
                        val serverSide = apiInvoker.getApiData().getLong("VersionBuild")
                        // Installed 42 against server 42 reports the latest version; installed 40
                        // against 42 opens the store detail page; installed 43 against 42 reports
                        // a beta build.
                        if (versionCode == serverSide) {
                            interactHandler.onRemind(RmdVersionIsLatest(versionString))
                        } else if (versionCode < serverSide) {
                            EfDistributor().openDetailPage(activity, App.instance.productId)
                        } else {
                            interactHandler.onRemind(RmdVersionIsBeta(versionString))
                        }
                    } catch (e: JSONException) {
                        AppLogs.error("JSONException@CloseMailSubmitFragment.onCloseMailSubmitClick:" + e.message)
                        interactHandler.onException(ExcJson())
                    } finally {
                        // Runs on success and on JSONException alike, so the invoker is closed
                        // after every response handled here.
                        apiInvoker.close()
                    }
                }
            }
        } else {
            GeometryIoUtils.reportNetworkError(interactHandler)
        }
    }

    /**
     * Each web link handler passes its URL under "start_page" to browserFragment, keyed by product
     * id.
     */
    private fun onAboutEasyFoundationsClick() {
        val activity = requireActivity()
        val argument = Bundle()
        argument.putString(
            "start_page",
            EfWebsite().getUrlEasyFoundations(App.instance.productId)
        )
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.browserFragment, argument)
    }

    /**
     * Unlike the tutorial and history links, this URL also carries the policy version from
     * App.instance.
     */
    private fun onAboutPrivacyPolicyClick() {
        val activity = requireActivity()
        val argument = Bundle()
        argument.putString(
            "start_page",
            EfWebsite().getUrlPrivacyPolicy(
                App.instance.productId,
                App.instance.versionPrivacyPolicy
            )
        )
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.browserFragment, argument)
    }

    private fun onAboutTutorialClick() {
        val activity = requireActivity()
        val argument = Bundle()
        argument.putString(
            "start_page",
            EfWebsite().getUrlTutorial(App.instance.productId)
        )
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.browserFragment, argument)
    }

    private fun onAboutUserAgreementClick() {
        val activity = requireActivity()
        val argument = Bundle()
        argument.putString(
            "start_page",
            EfWebsite().getUrlUserAgreement(
                App.instance.productId,
                App.instance.versionUserAgreement
            )
        )
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.browserFragment, argument)
    }

    private fun onAboutVersionHistoryClick() {
        val activity = requireActivity()
        val argument = Bundle()
        argument.putString(
            "start_page",
            EfWebsite().getUrlVersionHistory(App.instance.productId)
        )
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.browserFragment, argument)
    }

    /**
     * Pops back when there is an entry below this one; otherwise finishes the activity, so going
     * back from the first destination closes the screen.
     */
    fun onGoBackClick() {
        val activity = requireActivity()
        val controller = activity.findNavController(R.id.nav_host_fragment)
        if (controller.previousBackStackEntry != null) {
            controller.navigateUp()
        } else {
            activity.finish()
        }
    }

    /**
     * Appends one text row per MenuInfo after the layout's existing children, in list order; an
     * empty list adds nothing.
     */
    @Suppress("DEPRECATION")
    private fun setupExtraMenus(view: View, menus: List<MenuInfo>) {
        // Requires the inflated root to be a ViewGroup, otherwise the cast throws
        // ClassCastException.
        val linearLayout: ViewGroup = view as ViewGroup
        val resources = resources
        // Converts 12 dp to pixels, e.g. 24 px at density 2.0; the fraction is dropped by toInt.
        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 12f, resources.displayMetrics
        ).toInt()

        val context = requireContext()
        for (menu in menus) {
            val button = AppCompatTextView(context)
            button.setPadding(padding, padding, padding, padding)
            button.text = menu.text
            button.setOnClickListener(menu.onClickListener)
            linearLayout.addView(button)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The enter and exit transitions are set in onCreate, before any view exists, so the
        // fragment manager can play them.
        val transitionInflater = TransitionInflater.from(requireContext())
        enterTransition = transitionInflater.inflateTransition(R.transition.option_enter)
        exitTransition = transitionInflater.inflateTransition(R.transition.option_exit)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_option_about, container, false)

        val activity = requireActivity()
        // Created before the listeners are wired because the update check reads interactHandler.
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        view.requireViewById<View>(R.id.btn_tutorial)
            .setOnClickListener { onAboutTutorialClick() }
        view.requireViewById<View>(R.id.btn_privacy_policy)
            .setOnClickListener { onAboutPrivacyPolicyClick() }
        view.requireViewById<View>(R.id.btn_user_agreement)
            .setOnClickListener { onAboutUserAgreementClick() }
        view.requireViewById<View>(R.id.btn_version_history)
            .setOnClickListener { onAboutVersionHistoryClick() }
        view.requireViewById<View>(R.id.btn_easy_foundations)
            .setOnClickListener { onAboutEasyFoundationsClick() }
        view.requireViewById<View>(R.id.btn_check_updates)
            .setOnClickListener { onAboutCheckUpdatesClick(it) }
        // Runs after the fixed buttons, so extra rows appear below them.
        setupExtraMenus(view, App.instance.extraAboutMenuList)

        return view
    }

    override fun onStart() {
        super.onStart()

        val activity = requireActivity()

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            toolbar.title = App.instance.productName + " | " + getString(R.string.title_option_about)
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        // This callback is added without a lifecycle owner, so onStop has to remove it by hand.
        val onBackPressedDispatcher = activity.onBackPressedDispatcher
        // Each onStart adds an AboutBackCallback, which is removed again in onStop.
        backCallback = AboutBackCallback(this).also { onBackPressedDispatcher.addCallback(it) }
    }

    override fun onStop() {
        backCallback?.remove()
        // Cleared so a stopped fragment holds no callback until the next onStart creates one.
        backCallback = null
        super.onStop()
    }
}
