/*
 * Offers the two login methods, mail and password, and each one starts MemberActivity with its own
 * nav_id. The back callback is registered once in onCreate and tied to the fragment's lifecycle,
 * so the dispatcher turns it on and off with the fragment and no onStop cleanup is needed. Each
 * onStart checks the shared App.instance.uiFlags first. navigateTop finishes the activity.
 * navigateUp is cleared and then acted on, so a flag set while this screen was hidden moves the
 * user back exactly once.
 */
package com.briravo.eflib.ui.activity.option

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.ui.activity.MemberActivity
import com.briravo.eflib.ui.view.toolbar.MemberBar

@Keep
class OptionMemberLoginFragment: Fragment() {

    // Navigates up, or closes the activity when there is no previous entry
    fun onGoBackClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        if ( navController.previousBackStackEntry != null )
            navController.navigateUp()
        else
            activity.finish()
    }

    private fun onLoginMailClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        // The mail and password flows run in a separate MemberActivity; this screen stays
        // underneath, and its onStart runs again when the user returns.
        intent.putExtra("nav_id", R.id.fragment_member_login_mail)
        startActivity(intent)
    }

    private fun onLoginPasswordClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("nav_id", R.id.fragment_member_login_password)
        startActivity(intent)
    }

    private fun updateViews() {
        // The bar always shows App.instance.profile here; unlike OptionMemberFragment, there is no
        // switch to profileGuest.
        val profile = App.instance.profile

        val view = requireView()
        val memberToolbar = view.requireViewById<MemberBar>(R.id.member_toolbar)
        memberToolbar.setProfile(profile)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transInflater = TransitionInflater.from(requireContext())
        enterTransition = transInflater.inflateTransition(R.transition.slide_down)
        exitTransition = transInflater.inflateTransition(R.transition.fade)

        // Passing this as owner means the dispatcher enables the callback only while the fragment
        // is at least started, and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onGoBackClick()
            }
        })
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        val view = inflater.inflate(R.layout.fragment_option_member_login, container, false)
        var row: View = view.requireViewById(R.id.option_login_mail)
        row.setOnClickListener { onLoginMailClick() }
        row = view.requireViewById(R.id.option_login_password)
        row.setOnClickListener { onLoginPasswordClick() }

        return view
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if ( App.instance.uiFlags.navigateTop )
            activity.finish()
        else if ( App.instance.uiFlags.navigateUp ) {
            // Cleared before onGoBackClick so the request is handled once; if it stayed set, every
            // later return to this screen would navigate back again.
            App.instance.uiFlags.navigateUp = false
            onGoBackClick()
        }

        val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar)
        if ( toolbar != null ) {
            val title = "${App.instance.productName} | ${getString(R.string.title_member_login)}"
            toolbar.title = title
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        updateViews()
    }

}
