/*
 * Shows five CountingBar controls, each limited to 1..8, that edit the area, length, angle,
 * area-expression and runtime accuracy values of the profile's AppearanceBundle. Each bar edits
 * its value through an AccuracyValueListener tagged 1 to 5. While the screen is started, a back
 * callback steps up the navigation stack, or finishes the activity when no entry lies below.
 * onStop removes that callback and then saves the profile, so edits made on this screen are
 * written when it stops.
 */
package com.briravo.easygeom.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.ui.view.toolbar.CountingBar
import app.dispatch.ClickDispatcher
import options.AccuracyValueListener
import app.settings.AppearanceBundle
import java.io.IOException

class MeOptionAccuracyFragment : Fragment() {

    private var backCallback: OnBackPressedCallback? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View {
        val layout = inflater.inflate(R.layout.fragment_me_accuracy, container, false)
        // If there is no profile or no stored bundle, the screen falls back to
        // AppearanceBundle(null), so the bars still show and accept values.
        var appearance = App.instance.profile?.getBundle(AppearanceBundle::class) as AppearanceBundle?
        if (appearance == null) {
            appearance = AppearanceBundle(null)
        }
        // All five bars share this one appearance instance. They differ only in the field they
        // start from and the code, 1 to 5, passed to their listener.
        layout.requireViewById<CountingBar>(R.id.barAreaAccuracy).apply {
            rangeMin = 1
            rangeMax = 8
            counting = appearance.areaAccuracy
            onValueChangedListener = AccuracyValueListener(appearance, 1)
        }
        layout.requireViewById<CountingBar>(R.id.barLengthAccuracy).apply {
            rangeMin = 1
            rangeMax = 8
            counting = appearance.lengthAccuracy
            onValueChangedListener = AccuracyValueListener(appearance, 2)
        }
        layout.requireViewById<CountingBar>(R.id.barAngleAccuracy).apply {
            rangeMin = 1
            rangeMax = 8
            counting = appearance.angleAccuracy
            onValueChangedListener = AccuracyValueListener(appearance, 3)
        }
        layout.requireViewById<CountingBar>(R.id.barAreaexpAccuracy).apply {
            rangeMin = 1
            rangeMax = 8
            counting = appearance.areaExpAccuracy
            onValueChangedListener = AccuracyValueListener(appearance, 4)
        }
        layout.requireViewById<CountingBar>(R.id.barRuntimeAccuracy).apply {
            rangeMin = 1
            rangeMax = 8
            counting = appearance.runtimeAccuracy
            onValueChangedListener = AccuracyValueListener(appearance, 5)
        }
        return layout
    }

    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        val bar = requireView().requireViewById<Toolbar>(R.id.topAppBar)
        bar?.apply {
            title = App.instance.productName + " | " + getString(R.string.label_option_accuracy)
            // Code 15 is the only thing that tells the ClickDispatcher this click came from this
            // screen's navigation button.
            setNavigationOnClickListener(ClickDispatcher(this@MeOptionAccuracyFragment, 15))
        }
        // This callback is registered without a lifecycle owner, so it stays on the dispatcher
        // until onStop removes it through backCallback. Each onStart adds a fresh callback, and
        // pairing onStart with onStop keeps at most one from this fragment active.
        activity.onBackPressedDispatcher.addCallback(object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val host = requireActivity()
                val navCtrl = host.findNavController(R.id.nav_host_fragment)
                // If an entry lies below this screen, navigateUp returns to it; if none does, the
                // host activity finishes.
                if (navCtrl.previousBackStackEntry != null) {
                    navCtrl.navigateUp()
                } else {
                    host.finish()
                }
            }
        }.also { backCallback = it })
    }

    override fun onStop() {
        super.onStop()
        // The callback is removed before saving, so back presses after the stop no longer reach
        // this screen's navigation logic.
        backCallback?.remove()
        backCallback = null
        // A failed save is only logged with the exception message and is not rethrown, so the
        // fragment still stops normally.
        try {
            App.instance.saveProfile()
        } catch (ime: IOException) {
            AppLogs.error("IOException@MeOptionAccuracyFragment.onStop:" + ime.message)
        }
    }
}
