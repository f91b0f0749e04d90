/*
 * Presents the agreement screen. Two buttons open the user agreement or the privacy policy in
 * WebFragment, and two others record acceptance or refusal through App.instance and then close the
 * activity. Document addresses reach WebFragment as the start_page argument, built from the
 * product id and the matching document version. A back callback tied to this fragment's lifecycle
 * is registered in onCreate.
 */
package com.briravo.eflib.ui.activity.welcome

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.network.EfWebsite
import welcomeback.WelcomeBackCallback

@Keep
class WelcomeFragment : Fragment() {

  /**
   * Records acceptance, then finishes the whole activity rather than navigating further.
   */
  private fun onAcceptClick() {
    App.instance.agreementAccept()

    val activity = requireActivity()
    activity.finish()
  }

  private fun onPrivacyPolicyClick() {
    val activity = requireActivity()
    val navController = activity.findNavController(R.id.nav_host_fragment)
    val arg = Bundle()
    val web = EfWebsite()

    // The key must be start_page, the argument WebFragment reads; an activity intent extra with
    // the same name still takes precedence there.
    arg.putString(
      "start_page", web.getUrlPrivacyPolicy(
        App.instance.productId, App.instance.versionPrivacyPolicy
      )
    )
    navController.navigate(R.id.webFragment, arg)
  }

  private fun onRefuseClick() {
    App.instance.agreementRefuse()

    val activity = requireActivity()
    activity.finish()
  }

  private fun onUserAgreementClick() {
    val activity = requireActivity()
    val navController = activity.findNavController(R.id.nav_host_fragment)
    val arg = Bundle()
    val web = EfWebsite()

    arg.putString(
      "start_page", web.getUrlUserAgreement(
        App.instance.productId, App.instance.versionUserAgreement
      )
    )
    navController.navigate(R.id.webFragment, arg)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    val transitionInflater = TransitionInflater.from(requireContext())
    enterTransition = transitionInflater.inflateTransition(R.transition.slide_right)
    exitTransition = transitionInflater.inflateTransition(R.transition.slide_left)
    // With this fragment as owner, the dispatcher keeps the callback active only while the
    // fragment is started and removes it on destroy, so no manual removal is needed, unlike in
    // WebFragment.
    requireActivity().onBackPressedDispatcher.addCallback(this, WelcomeBackCallback())
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View =
    inflater.inflate(R.layout.fragment_welcome, container, false).apply {
      requireViewById<View>(R.id.btn_fragment_welcome_user_agreement).setOnClickListener {
        onUserAgreementClick()
      }
      requireViewById<View>(R.id.btn_fragment_welcome_privacy_policy).setOnClickListener {
        onPrivacyPolicyClick()
      }
      requireViewById<View>(R.id.btn_fragment_welcome_refuse).setOnClickListener {
        onRefuseClick()
      }
      requireViewById<View>(R.id.btn_fragment_welcome_accept).setOnClickListener {
        onAcceptClick()
      }
    }

  override fun onStart() {
    super.onStart()

    val activity = requireActivity()
    val toolbar = activity.findViewById<Toolbar>(R.id.activity_web_toolbar)
    toolbar?.apply {
      title = App.instance.productName
      // Replaces any listener WebFragment left on the shared toolbar, so tapping navigation on
      // this screen does nothing.
      setNavigationOnClickListener {}
    }
  }
}
