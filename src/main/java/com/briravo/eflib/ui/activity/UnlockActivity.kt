/*
 * Shows the unlock screen for the method set in the profile and lets the user switch to any other
 * enabled method. onStart wires the switch buttons and registers a destination listener. It then
 * navigates to the method stored in the UnlockBundle; with method 0 it clears lockUi and closes.
 * Each destination change sets the title from the destination label and shows only the enabled
 * methods other than the current one.
 */
package com.briravo.eflib.ui.activity

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavDestination
import androidx.navigation.findNavController
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.storage.profile.v1.UnlockBundle

@Keep
class UnlockActivity : AppCompatActivity() {
    private fun onDestinationChanged(destination: NavDestination) {
        val topView: TextView = requireViewById(R.id.unlock_top_text)
        topView.text = destination.label

        val pinView: View = requireViewById(R.id.unlock_pin_text)
        val patternView: View = requireViewById(R.id.unlock_pattern_text)
        val biometricView: View = requireViewById(R.id.unlock_biometric_text)

        val id = destination.id
        val profile = App.instance.profile
        val unlockBundle = UnlockBundle.from(profile)
        val flags = unlockBundle.flags

        // A button shows only if its method is enabled and not already on screen; for example,
        // with pin and pattern enabled, the pin screen shows only the pattern button.
        pinView.visibility = if (flags.pinEnabled && id != R.id.fragment_pin) View.VISIBLE else View.GONE
        patternView.visibility = if (flags.patternEnabled && id != R.id.fragment_pattern) View.VISIBLE else View.GONE
        biometricView.visibility = if (flags.biometricEnabled && id != R.id.fragment_biometric) View.VISIBLE else View.GONE
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // The theme is not reapplied here because recreate reruns onCreate, which applies it.
        recreate()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        App.instance.themeApply(this)
        setContentView(R.layout.activity_unlock)
    }


    override fun onStart() {
        super.onStart()
        App.instance.uiFlags.lockTrigger = false

        val controller = findNavController(R.id.nav_fragment)
        requireViewById<View>(R.id.unlock_pin_text).setOnClickListener { controller.navigate(R.id.fragment_pin) }
        requireViewById<View>(R.id.unlock_pattern_text).setOnClickListener { controller.navigate(R.id.fragment_pattern) }
        requireViewById<View>(R.id.unlock_biometric_text).setOnClickListener { controller.navigate(R.id.fragment_biometric) }

        // Navigation calls a new listener at once for the current destination, if there is one, so
        // the labels are set before the navigation below.
        controller.addOnDestinationChangedListener { _, destination, _ -> onDestinationChanged(destination) }


        val profile = App.instance.profile
        val unlockBundle = UnlockBundle.from(profile)
        val method = unlockBundle.unlockMethod


        // Pops the graph's start destination so that the chosen method screen replaces it.
        controller.popBackStack()

        // unlock method: 0 none, 1 pin, 2 pattern, 3 biometric
        when (method) {
            3 -> controller.navigate(R.id.fragment_biometric)
            2 -> controller.navigate(R.id.fragment_pattern)
            1 -> controller.navigate(R.id.fragment_pin)
            0 -> {
                App.instance.uiFlags.lockUi = false

                finish()
            }
        }
    }
}
