/*
 * Shows the home screen as buttons and a toolbar icon. Each one gets a HomeClickListener with its
 * own code, and the icon uses code 5. Apart from the handler, the only state kept is the time of
 * the last back press, which drives the two-step exit that FileFragment also uses.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import app.syvobex.HomeClickListener
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdExitConfirm

/**
 * Home tab: new drawing, the drawings tab, privacy policy, user agreement and the update check,
 * each button routed to HomeClickListener under its code 0 to 4; the toolbar icon is back.
 */
class HomeFragment : Fragment() {

    /**
     * Set in onCreateView; handleBackPress needs it, so it must not run before the view is made.
     */
    lateinit var interactHandler: InteractHandler
    /**
     * Starts at 0, so the first press always shows the reminder.
     */
    var lastBackPressTime = 0L

    /**
     * The first press shows the exit reminder; a second press within 3000 ms leaves the app.
     */
    fun handleBackPress() {
        val now = System.currentTimeMillis()
        // Presses 2500 ms apart exit; presses 3500 ms apart remind again and restart the window. A
        // gap of exactly 3000 exits.
        if (now - lastBackPressTime > 3000) {
            interactHandler.onRemind(RmdExitConfirm())
            lastBackPressTime = now
        } else {
            // finishAffinity closes this activity and the activities below it in the task that
            // share its affinity.
            requireActivity().finishAffinity()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_home, container, false)
        // A new handler is made for each view, bound to the current activity.
        interactHandler = InteractHandler(requireActivity())
        layout.requireViewById<View>(R.id.btn_home_new_drawing).setOnClickListener(HomeClickListener(this, 0))
        layout.requireViewById<View>(R.id.btn_home_drawings).setOnClickListener(HomeClickListener(this, 1))
        layout.requireViewById<View>(R.id.btn_home_privacy_policy).setOnClickListener(HomeClickListener(this, 2))
        layout.requireViewById<View>(R.id.btn_home_user_agreement).setOnClickListener(HomeClickListener(this, 3))
        layout.requireViewById<View>(R.id.btn_home_check_updates).setOnClickListener(HomeClickListener(this, 4))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so the callback goes away with the view and is added again
        // for the next view.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        })
    }

    override fun onStart() {
        super.onStart()
        requireView().requireViewById<Toolbar>(R.id.homeBar).apply {
            title = App.instance.productName + " | " + getString(R.string.tab_home)
            // Code 5 follows the five button codes 0 to 4.
            setNavigationOnClickListener(HomeClickListener(this@HomeFragment, 5))
        }
    }
}
