/*
 * Shows a web page in a WebView and handles stepping back from it. onCreateView picks and loads
 * the start address, onStart titles the activity toolbar and registers a back callback that onStop
 * removes, and the toolbar's navigation button calls onGoBackClick.
 */
package com.briravo.eflib.ui.activity.web

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.network.EfWebsite
import webback.WebBackCallback
import app.web.UrlLoadingClient

@Keep
class WebFragment : Fragment() {

  private var backCallback: WebBackCallback? = null

  /**
   * Unwinds the WebView history first, then the navigation stack; when neither has anything, such
   * as a first page opened without history, it finishes the activity.
   */
  fun onGoBackClick() {
    val fragmentView = requireView()
    val fldWeb = fragmentView.requireViewById<WebView>(R.id.fld_activity_web_view)
    if (fldWeb.canGoBack()) {
      fldWeb.goBack()
    } else {
      val activity = requireActivity()
      val navController = activity.findNavController(R.id.nav_host_fragment)
      val prevDestination = navController.previousBackStackEntry?.destination
      if (prevDestination != null) {
        navController.navigateUp()
      } else {
        activity.finish()
      }
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val transitionInflater = TransitionInflater.from(requireContext())
    enterTransition = transitionInflater.inflateTransition(R.transition.slide_right)
    exitTransition = transitionInflater.inflateTransition(R.transition.slide_left)
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    inflater.inflate(R.layout.fragment_web, container, false).apply {
      val activity = requireActivity()
      val web = EfWebsite()
      // The activity intent's extra is checked before the arguments, so it wins over an address
      // passed through navigation; the product's tutorial URL is used only when both are missing.
      val startPage = activity.intent.getStringExtra("start_page")
        ?: arguments?.getString("start_page")
        ?: web.getUrlTutorial(App.instance.productId)

      val fldWeb = requireViewById<WebView>(R.id.fld_activity_web_view)
      fldWeb.webViewClient = UrlLoadingClient(0)
      fldWeb.loadUrl(startPage)
    }

  override fun onStart() {
    super.onStart()

    val activity = requireActivity()
    val toolbar = activity.findViewById<Toolbar>(R.id.activity_web_toolbar)
    // The toolbar belongs to the activity and may be missing, hence the safe call; WelcomeFragment
    // sets its own listener on the same toolbar id.
    toolbar?.apply {
      title = App.instance.productName
      setNavigationOnClickListener { onGoBackClick() }
    }
    // Registered in onStart and removed in onStop, so only one callback is active at a time.
    backCallback = WebBackCallback(this).also { activity.onBackPressedDispatcher.addCallback(it) }
  }

  override fun onStop() {
    // Cleared so the next onStart adds one fresh callback rather than a second one.
    backCallback?.remove()
    backCallback = null
    super.onStop()
  }
}
