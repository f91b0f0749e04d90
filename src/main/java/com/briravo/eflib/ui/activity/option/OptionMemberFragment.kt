/*
 * Shows the member options screen and switches between a guest login row and a set of account rows
 * according to App.instance.memberCheck(). A row click either navigates inside the activity's
 * nav_host_fragment graph or starts MemberActivity with a nav_id extra. onCreateView only wires
 * the listeners. onStart runs on each return to the screen: it sets the toolbar, registers a back
 * callback and refreshes the rows, and onStop removes that callback again.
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
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.ui.activity.MemberActivity
import com.briravo.eflib.ui.view.toolbar.MemberBar
import app.geometry.io.GeometryIoUtils

@Keep
class OptionMemberFragment: Fragment() {

    /**
     * Set in onCreateView, with the activity passed as both arguments; because it is lateinit,
     * reading it before then throws.
     */
    private lateinit var interactHandler: InteractHandler

    /**
     * Keeps the callback added in onStart so onStop can remove it; otherwise each start would
     * stack one more callback on the dispatcher.
     */
    private var backPressedCallback: OnBackPressedCallback? = null

    // Navigates up, or closes the activity when there is no previous entry
    fun onGoBackClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // A null previous entry means this is the graph's first destination, so finishing the
        // activity is the only way back.
        if ( navController.previousBackStackEntry != null )
            navController.navigateUp()
        else
            activity.finish()
    }

    private fun onLogout() {
        App.instance.memberLogout()
        // Refreshing at once hides the account rows without waiting for the next onStart.
        updateViews()
    }

    private fun onMemberDataClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        // Data and security open inside this graph, so back returns here through navigateUp.
        navController.navigate(R.id.fragment_member_data)
    }

    private fun onMemberLoginClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.fragment_member_login)
    }

    private fun onMemberProfileClick() {
        val context = requireContext()
        // Opens in a separate MemberActivity rather than in this graph; when that activity
        // finishes, onStart here runs again and refreshes the rows.
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("nav_id", R.id.fragment_member_profile)
        startActivity(intent)
    }

    private fun onMemberSecurityClick() {
        val activity = requireActivity()
        val navController = activity.findNavController(R.id.nav_host_fragment)
        navController.navigate(R.id.fragment_member_security)
    }

    private fun onMemberServiceClick() {
        val context = requireContext()
        val intent = Intent(context, MemberActivity::class.java)
        intent.putExtra("nav_id", R.id.fragment_member_service)
        startActivity(intent)
    }

    // Guests only see the login row; logged-in members see the account rows
    private fun updateViews() {
        val view = requireView()
        val optionGuest = view.requireViewById<View>(R.id.option_guest)
        val optionMemberLogout = view.requireViewById<View>(R.id.option_member_logout)
        val optionMemberProfile = view.requireViewById<View>(R.id.option_member_profile)
        val optionMemberSecurity = view.requireViewById<View>(R.id.option_member_security)
        val optionMemberData = view.requireViewById<View>(R.id.option_member_data)
        val optionMemberService = view.requireViewById<View>(R.id.option_member_service)
        val memberToolbar = view.requireViewById<MemberBar>(R.id.member_toolbar)

        // Every row is reset to the guest state first, so the result never depends on what an
        // earlier call left visible.
        optionGuest.visibility = View.VISIBLE
        optionMemberLogout.visibility = View.GONE
        optionMemberProfile.visibility = View.GONE
        optionMemberSecurity.visibility = View.GONE
        optionMemberData.visibility = View.GONE
        optionMemberService.visibility = View.GONE

        // Example: with a member logged in, the guest row ends GONE, the five account rows end
        // VISIBLE and the bar shows App.instance.profile; otherwise only the guest row shows, with
        // profileGuest.
        if ( App.instance.memberCheck() ) {
            optionGuest.visibility = View.GONE
            optionMemberLogout.visibility = View.VISIBLE
            optionMemberProfile.visibility = View.VISIBLE
            optionMemberSecurity.visibility = View.VISIBLE
            optionMemberData.visibility = View.VISIBLE
            optionMemberService.visibility = View.VISIBLE
            memberToolbar.setProfile(App.instance.profile)
        } else {
            memberToolbar.setProfile(App.instance.profileGuest)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val transInflater = TransitionInflater.from(requireContext())
        enterTransition = transInflater.inflateTransition(R.transition.slide_down)
        exitTransition = transInflater.inflateTransition(R.transition.fade)
    }

    override fun onCreateView( inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle? ): View {
        val view = inflater.inflate(R.layout.fragment_option_member, container, false)
        val activity = requireActivity()
        interactHandler = GeometryIoUtils.createInteractHandler(activity, activity)

        var row: View = view.requireViewById(R.id.option_guest)
        row.setOnClickListener { onMemberLoginClick() }
        row = view.requireViewById(R.id.option_member_logout)
        row.setOnClickListener { onLogout() }
        row = view.requireViewById(R.id.option_member_profile)
        row.setOnClickListener { onMemberProfileClick() }
        row = view.requireViewById(R.id.option_member_security)
        row.setOnClickListener { onMemberSecurityClick() }
        row = view.requireViewById(R.id.option_member_data)
        row.setOnClickListener { onMemberDataClick() }
        row = view.requireViewById(R.id.option_member_service)
        row.setOnClickListener { onMemberServiceClick() }

        return view
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        // On navigateTop the activity finishes, yet the rest of onStart still runs for this start.
        if ( App.instance.uiFlags.navigateTop )
            activity.finish()

        val toolbar = activity.findViewById<Toolbar?>(R.id.toolbar)
        if ( toolbar != null ) {
            // The title is the product name and the screen title joined by " | "; a host without
            // R.id.toolbar skips this block.
            val title = "${App.instance.productName} | ${getString(R.string.title_option_member)}"
            toolbar.title = title
            toolbar.setNavigationOnClickListener { onGoBackClick() }
        }

        // Added without a lifecycle owner, which is why the reference is stored and removed by
        // hand in onStop.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onGoBackClick()
            }
        }.also { backPressedCallback = it })

        updateViews()
    }

    override fun onStop() {
        // Removed before super.onStop so a hidden screen never takes back presses.
        backPressedCallback?.remove()
        backPressedCallback = null
        super.onStop()
    }

}
