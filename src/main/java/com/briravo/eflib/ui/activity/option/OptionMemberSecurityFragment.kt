/*
 * Lists the account security actions: set password, clear password and close account, each started
 * in MemberActivity through a nav_id extra. A single back callback object is created with the
 * fragment, added to the dispatcher in onStart and removed in onStop, so it handles back presses
 * only while the screen is visible. onStart first honours the shared uiFlags, then titles the
 * toolbar and refreshes the member bar.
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
class OptionMemberSecurityFragment: Fragment() {

    /**
     * Created once per fragment instance and reused, so each onStart/onStop pair adds and removes
     * the same object.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            onGoBackClick()
        }
    }

    private fun onCloseClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        // Account closing runs in MemberActivity; when the user returns, onStart checks uiFlags
        // before anything else.
        intent.putExtra("nav_id", R.id.fragment_member_close)
        startActivity(intent)
    }

    // Navigates up, or closes the activity when there is no previous entry
    fun onGoBackClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        if ( navController.previousBackStackEntry != null )
            navController.navigateUp()
        else
            activity.finish()
    }

    private fun onPasswordClearClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("nav_id", R.id.fragment_member_password_clear)
        startActivity(intent)
    }

    private fun onPasswordSetClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("nav_id", R.id.fragment_member_password_set)
        startActivity(intent)
    }

    private fun updateViews() {
        // Read on every onStart, so the bar shows App.instance.profile as it stands each time the
        // screen starts.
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
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        val view = inflater.inflate(R.layout.fragment_option_member_security, container, false)
        // requireViewById throws if the layout lacks any of these three row ids.
        var row: View = view.requireViewById(R.id.member_password_set)
        row.setOnClickListener { onPasswordSetClick() }
        row = view.requireViewById(R.id.member_password_clear)
        row.setOnClickListener { onPasswordClearClick() }
        row = view.requireViewById(R.id.member_close)
        row.setOnClickListener { onCloseClick() }

        return view
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        if ( App.instance.uiFlags.navigateTop )
            // On navigateTop the activity finishes, but the toolbar, callback and view updates
            // below still run for this start.
            activity.finish()
        else if ( App.instance.uiFlags.navigateUp ) {
            // Raised by a closed account: used once, as OptionMemberLoginFragment does.
            App.instance.uiFlags.navigateUp = false
            onGoBackClick()
        }

        val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar)
        if ( toolbar != null ) {
            val title = "${App.instance.productName} | ${getString(R.string.title_member_security)}"
            toolbar.title = title
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        // The dispatcher gives back presses to the most recently added enabled callback, so while
        // registered this one handles them ahead of earlier ones.
        activity.onBackPressedDispatcher.addCallback(backCallback)

        updateViews()
    }

    override fun onStop() {
        // Removed before super.onStop so a stopped screen never consumes back presses.
        backCallback.remove()
        super.onStop()
    }

}
