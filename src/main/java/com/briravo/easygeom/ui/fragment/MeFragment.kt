/*
 * Builds the "me" screen: seven option rows and the logo each get a MeClickListener carrying this
 * fragment and a distinct code, and the toolbar navigation button gets code 0. Back presses reach
 * handleBackPress through a callback registered in onStart. handleBackPress uses the
 * InteractHandler built in onCreateView and the time kept in lastBackPressTime. The first press
 * shows an exit reminder and a quick repeat closes the task.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdExitConfirm
import app.syvobex.MeClickListener

class MeFragment : Fragment() {

    /**
     * Since lastBackPressTime starts at 0, the first press always shows the reminder. Example:
     * reminder at t=10000, next press at 12500 gives 2500, which is not over 3000, so
     * finishAffinity closes the task. A press at 13500 instead shows the reminder again and
     * restarts the window from 13500. A gap of exactly 3000 also exits.
     */
    fun handleBackPress() {
        val activity = requireActivity()
        val now = System.currentTimeMillis()
        // A second back press within 3 seconds leaves the app
        if (now - lastBackPressTime > 3000) {
            interactHandler.onRemind(RmdExitConfirm())
            lastBackPressTime = now
        } else {
            activity.finishAffinity()
        }
    }
    
    /**
     * Assigned in onCreateView; handleBackPress must not run before that, or the lateinit access
     * throws.
     */
    lateinit var interactHandler: InteractHandler
    /**
     * Epoch milliseconds of the last press that showed the reminder; a press that exits does not
     * update it.
     */
    var lastBackPressTime = 0L
    private var backPressCallback: OnBackPressedCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TransitionInflater.from(requireContext()).apply {
            enterTransition = inflateTransition(R.transition.transition_slide_left)
            exitTransition = inflateTransition(R.transition.transition_slide_right)
        }
    }

    /**
     * Each listener learns which view it serves only from its integer code. The codes 1 to 8 here
     * and 0 in onStart are all distinct.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        val layout = inflater.inflate(R.layout.fragment_me, container, false)
        val activity = requireActivity()
        interactHandler = InteractHandler(activity)
        layout.requireViewById<View>(R.id.meOptionMultiLang).setOnClickListener(MeClickListener(this, 1))
        layout.requireViewById<View>(R.id.meOptionDarkTheme).setOnClickListener(MeClickListener(this, 2))
        layout.requireViewById<View>(R.id.meOptionNotation).setOnClickListener(MeClickListener(this, 3))
        layout.requireViewById<View>(R.id.meOptionDecimal).setOnClickListener(MeClickListener(this, 4))
        layout.requireViewById<View>(R.id.meOptionAccuracy).setOnClickListener(MeClickListener(this, 5))
        layout.requireViewById<View>(R.id.meOptionScheme).setOnClickListener(MeClickListener(this, 6))
        layout.requireViewById<View>(R.id.meIconLogo).setOnClickListener(MeClickListener(this, 7))
        layout.requireViewById<View>(R.id.meOptionUnlock).setOnClickListener(MeClickListener(this, 8))
        return layout
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        // The title joins the product name and the screen label with " | ", for example "Name |
        // Me" if the label reads "Me".
        val bar = requireView().requireViewById<Toolbar>(R.id.topAppBar)
        bar?.apply {
            title = App.instance.productName + " | " + getString(R.string.label_me)
            setNavigationOnClickListener(MeClickListener(this@MeFragment, 0))
        }
        // Registered on every onStart; the previous one is removed first, and each is tied to the
        // view's lifecycle, so only one callback waits on the dispatcher.
        backPressCallback?.remove()
        backPressCallback = object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                handleBackPress()
            }
        }.also { activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, it) }
    }
}
