/*
 * Shows the theme and night-mode choices as two option bars, each reading its index from the App
 * instance and writing it straight back there. It also titles the activity toolbar while the
 * fragment is started. Back navigation ends in onGoBackClick, whether it comes from the toolbar's
 * navigation icon or from the back callback registered in onStart; that method pops the navigation
 * stack, or finishes the activity when nothing lies beneath this screen.
 */
package com.briravo.eflib.ui.activity.option

import android.app.Activity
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
import com.briravo.eflib.ui.view.toolbar.OptionBar

import app.list.OptionPreferenceBackCallback

@Keep
class OptionPreferenceFragment : Fragment() {
    private var backCallback: OptionPreferenceBackCallback? = null

    /**
     * Called from the toolbar and from the back callback; with no previous back stack entry there
     * is nothing to navigate up to, so the whole activity closes instead.
     */
    fun onGoBackClick() {
        val activity: Activity = requireActivity()
        val ctrl = activity.findNavController(R.id.nav_host_fragment)
        if (null!=ctrl.previousBackStackEntry) ctrl.navigateUp()
        else activity.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater: TransitionInflater = TransitionInflater.from(requireContext())
        enterTransition = inflater.inflateTransition(R.transition.slide_right)
        exitTransition = inflater.inflateTransition(R.transition.slide_left)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret: View = inflater.inflate(R.layout.activity_option_preference,container,false)

        val lto_theme = ret.requireViewById<OptionBar>(R.id.option_bar_theme)
        val array_theme = resources.getStringArray(R.array.item_theme_name)
        lto_theme.optionNames = array_theme
        lto_theme.optionIndex = App.instance.optionTheme
        // Changes go to App.instance as soon as the bar reports them; this screen has no separate
        // confirm step.
        lto_theme.onValueChangedListener = { App.instance.optionTheme = it }

        val lto_night = ret.requireViewById<OptionBar>(R.id.option_bar_night)
        val array_night = resources.getStringArray(R.array.item_night_name)
        lto_night.optionNames = array_night
        lto_night.optionIndex = App.instance.optionNightMode
        lto_night.onValueChangedListener = { App.instance.optionNightMode = it }

        return ret
    }
    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        // findViewById returns null when the activity layout has no toolbar, so the title and
        // navigation listener are set only when one exists.
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (null!=toolbar) {
            toolbar.title = App.instance.productName + " | " + getString(R.string.os_option_preference)
            toolbar.setNavigationOnClickListener { this.onGoBackClick() }
        }
        // A new callback is added on every start and removed again on stop, so only one is held
        // by the dispatcher at a time.
        backCallback = OptionPreferenceBackCallback(this).also { activity.onBackPressedDispatcher.addCallback(it) }
    }
    override fun onStop() {
        backCallback?.remove()
        backCallback = null
        super.onStop()
    }
}
