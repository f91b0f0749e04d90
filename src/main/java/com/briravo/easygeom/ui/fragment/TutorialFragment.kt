/*
 * Shows the product's tutorial page in a WebView and makes the back key step back through the page
 * history first. onCreateView creates the reminder handler and loads the URL. onStart sets up the
 * toolbar and installs a back callback that calls handleBack, and onStop removes that callback.
 * When there is no page history left, the first back press shows an exit reminder, and a second
 * press within the window finishes every activity in the task.
 */
package com.briravo.easygeom.ui.fragment

import androidx.activity.OnBackPressedCallback
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdExitConfirm
import com.briravo.eflib.network.EfWebsite
import app.web.UrlLoadingClient

/**
 * * A fragment to browse web pages.
 */
class TutorialFragment : Fragment() {

    lateinit var interactHandler: InteractHandler
    /**
     * The time in milliseconds of the last press that showed the exit reminder; starting at 0
     * means the first press always shows the reminder.
     */
    var lastBackPressTime = 0L
    private var backCallback: OnBackPressedCallback? = null

    fun handleBack() {
        val activity = requireActivity()
        val viewWeb = requireView().requireViewById<WebView>(R.id.wbvTutorial)
        if (viewWeb.canGoBack()) {
            viewWeb.goBack()
        }
        else {
            // For example, if the reminder was shown at 10000, a press at 12000 gives 2000, which
            // is not over 3000, so the task finishes. A press at 14000 instead gives 4000, so the
            // reminder shows again and the time resets.
            val nowTime = System.currentTimeMillis()
            // a second back press within 3 seconds leaves the app
            if (3000L < (nowTime - lastBackPressTime)) {
                interactHandler.onRemind(RmdExitConfirm())
                lastBackPressTime = nowTime
            } else {
                activity.finishAffinity()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val inflater = TransitionInflater.from(requireContext())
        this.enterTransition = inflater.inflateTransition(R.transition.slide_enter)
        this.exitTransition = inflater.inflateTransition(R.transition.slide_exit)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val ret = inflater.inflate(R.layout.fraction_tutorial, container, false)
        // interactHandler is created here, so handleBack must not run before the view exists.
        interactHandler = InteractHandler(requireActivity())
        val url = EfWebsite().getUrlTutorial(App.instance.productId)
        val webTutorial = ret.requireViewById<WebView>(R.id.wbvTutorial)
        webTutorial.webViewClient = UrlLoadingClient(1)
        webTutorial.loadUrl(url)
        return ret
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        requireView().requireViewById<Toolbar>(R.id.cgBar)?.let {
            it.title = "${App.instance.productName} | ${getString(R.string.option_tutorial_name)}"
            it.setNavigationOnClickListener { requireActivity().onBackPressedDispatcher.onBackPressed() }
        }
        // This callback is added on every onStart and removed again in onStop.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() { handleBack() }
        }.also { backCallback = it })
    }

    override fun onStop() {
        // The callback is removed before super.onStop, so the next onStart adds only one new
        // callback.
        backCallback?.remove()
        backCallback = null
        super.onStop()
    }

}
