/*
 * Lets the user pick the unlock method and switch PIN, pattern and biometric unlocking on or off,
 * working on the UnlockBundle read from App.instance.profile. Turning a switch on does not set the
 * flag here; it navigates to the matching setup screen. Turning a switch off clears the flag and,
 * if that method was the selected one, falls back to method 0. The method bar refuses a method
 * whose flag is off and shows a reminder instead. The confirm button saves the profile through
 * App.instance and finishes the activity.
 */
package com.briravo.eflib.ui.activity.option

import android.annotation.SuppressLint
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

import app.list.OptionUnlockBackCallback

import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO
import com.briravo.eflib.interaction.reminder.RmdUnlockBiometricDisabled
import com.briravo.eflib.interaction.reminder.RmdUnlockPatternDisabled
import com.briravo.eflib.interaction.reminder.RmdUnlockPinDisabled
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.toolbar.OptionBar

import app.geometry.io.GeometryIoUtils.createInteractHandler

import java.io.IOException

@Keep
class OptionUnlockFragment : Fragment() {
    private lateinit var interactHandler : InteractHandler
    /**
     * False only while updateViews writes the switches, so the set*Enabled handlers ignore any
     * change events raised by those writes.
     */
    private var eventFlag : Boolean = true

    @SuppressLint("NewApi")
    private fun onConfirmClick() {
        try {
            App.instance.saveProfile()
            val activity: Activity = requireActivity()
            activity.finish()
        } catch (ex : IOException) {
            AppLogs.error("IOException@OptionUnlockFragment.onConfirmClick")
            interactHandler.onException(ExcIO())
        }
    }

    @SuppressLint("NewApi")
    fun onGoBackClick() {
        val activity: Activity = requireActivity()
        val ctrl = activity.findNavController(R.id.nav_host_fragment)
        if (null!=ctrl.previousBackStackEntry) ctrl.navigateUp()
        else activity.finish()
    }

    /**
     * Returns whether newIndex may become the unlock method: 0 is always allowed, 1, 2 and 3 need
     * the PIN, pattern and biometric flags, and any other index is accepted. For example, choosing
     * 2 while patternEnabled is false shows RmdUnlockPatternDisabled and returns false, and the
     * caller then moves the bar back to the stored method.
     */
    private fun onUnlockMethodChanged(newIndex : Int) : Boolean {
        val bundle = UnlockBundle.from(App.instance.profile)

        when (newIndex) {
            0 -> {
                return true
            }
            1 -> {
                val enabled = bundle.flags.pinEnabled
                if (!enabled) interactHandler.onRemind(RmdUnlockPinDisabled())
                return enabled
            }
            2 -> {
                val enabled = bundle.flags.patternEnabled
                if (!enabled) interactHandler.onRemind(RmdUnlockPatternDisabled())
                return enabled
            }
            3 -> {
                val enabled = bundle.flags.biometricEnabled
                if (!enabled) interactHandler.onRemind(RmdUnlockBiometricDisabled())
                return enabled
            }
        }
        return true
    }

    @SuppressLint("NewApi")
    private fun setUnlockBiometricEnabled(v : Boolean) {
        // Skipped while updateViews is syncing the switches, so setting a switch from the profile
        // never opens the setup screen or clears a flag.
        if (!eventFlag) return
        if (v) {
            val activity: Activity = requireActivity()
            val nav = activity.findNavController(R.id.nav_host_fragment)
            // The flag is not set here; enabling goes through the biometric screen, which sets or
            // clears it depending on the result.
            nav.navigate(R.id.action_OptionUnlockBiometricFragment)
        } else {
            val bundle = UnlockBundle.from(App.instance.profile)
            // If biometrics was the selected method, both the bar and the stored method drop to 0,
            // so the profile is not left selecting a method whose flag is off.
            if (3 == bundle.unlockMethod) {
                val view = requireView()
                view.requireViewById<OptionBar>(R.id.option_bar_unlock).optionIndex = 0
                bundle.unlockMethod = 0
            }
            bundle.flags.biometricEnabled = false
        }
    }

    @SuppressLint("NewApi")
    private fun setUnlockPatternEnabled(v : Boolean) {
        // Same flow as the biometric switch, with method 2 and the pattern setup screen.
        if (!eventFlag) return
        if (v) {
            val activity: Activity = requireActivity()
            val nav = activity.findNavController(R.id.nav_host_fragment)
            nav.navigate(R.id.action_OptionUnlockPatternFragment)
        } else {
            val bundle = UnlockBundle.from(App.instance.profile)
            if (2 == bundle.unlockMethod) {
                val view = requireView()
                view.requireViewById<OptionBar>(R.id.option_bar_unlock).optionIndex = 0
                bundle.unlockMethod = 0
            }
            bundle.flags.patternEnabled = false
        }
    }

    @SuppressLint("NewApi")
    private fun setUnlockPinEnabled(v : Boolean) {
        // Same flow again, with method 1 and the PIN setup screen.
        if (!eventFlag) return
        if (v) {
            val activity: Activity = requireActivity()
            val nav = activity.findNavController(R.id.nav_host_fragment)
            nav.navigate(R.id.action_OptionUnlockPinFragment)
        } else {
            val bundle = UnlockBundle.from(App.instance.profile)
            if (1 == bundle.unlockMethod) {
                val view = requireView()
                view.requireViewById<OptionBar>(R.id.option_bar_unlock).optionIndex = 0
                bundle.unlockMethod = 0
            }
            bundle.flags.pinEnabled = false
        }
    }

    /**
     * Runs on every start, so the switches match the flags after returning from a setup screen
     * where a flag may have changed.
     */
    private fun updateViews() {
        val profile = App.instance.profile
        val bundle = UnlockBundle.from(profile)

        // ignore the switch listeners while syncing them with the profile
        eventFlag = false

        val view = requireView()
        view.requireViewById<BooleanBar>(R.id.boolean_bar_pin).boolean = bundle.flags.pinEnabled
        view.requireViewById<BooleanBar>(R.id.boolean_bar_pattern).boolean = bundle.flags.patternEnabled
        view.requireViewById<BooleanBar>(R.id.boolean_bar_biometric).boolean = bundle.flags.biometricEnabled

        eventFlag = true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater: TransitionInflater = TransitionInflater.from(requireContext())
        enterTransition = inflater.inflateTransition(R.transition.slide_right)
        exitTransition = inflater.inflateTransition(R.transition.slide_left)
        // Tied to this fragment's lifecycle, so the callback is only active while the fragment is
        // started.
        requireActivity().onBackPressedDispatcher.addCallback(this, OptionUnlockBackCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret: View = inflater.inflate(R.layout.activity_option_unlock,container,false)

        val activity = requireActivity()
        interactHandler = createInteractHandler(activity,activity)

        val profile = App.instance.profile
        val bundle = UnlockBundle.from(profile)

        val array_methods = resources.getStringArray(R.array.item_unlock_methods)
        val lto_methods = ret.requireViewById<OptionBar>(R.id.option_bar_unlock)
        lto_methods.optionNames = array_methods
        lto_methods.optionIndex = bundle.unlockMethod
        // The captured bundle is updated only when onUnlockMethodChanged accepts the index;
        // otherwise the bar is reset to the stored method, so a refused choice never sticks.
        lto_methods.onValueChangedListener = { newIndex ->
            val ot: Boolean = onUnlockMethodChanged(newIndex)
            if (ot) bundle.unlockMethod = newIndex
            else lto_methods.optionIndex = bundle.unlockMethod
        }

        val bl_pin: BooleanBar = ret.requireViewById<BooleanBar>(R.id.boolean_bar_pin)
        // Values are set before the listeners are attached, so these initial writes cannot trigger
        // setup navigation.
        bl_pin.boolean = bundle.flags.pinEnabled
        bl_pin.onValueChangedListener = { setUnlockPinEnabled(it) }

        val bl_pattern: BooleanBar = ret.requireViewById<BooleanBar>(R.id.boolean_bar_pattern)
        bl_pattern.boolean = bundle.flags.patternEnabled
        bl_pattern.onValueChangedListener = { setUnlockPatternEnabled(it) }

        val bl_biometric: BooleanBar = ret.requireViewById<BooleanBar>(R.id.boolean_bar_biometric)
        bl_biometric.boolean = bundle.flags.biometricEnabled
        bl_biometric.onValueChangedListener = { setUnlockBiometricEnabled(it) }

        val bt_confirm = ret.requireViewById<View>(R.id.image_view_confirm)
        bt_confirm.setOnClickListener { onConfirmClick() }

        return ret
    }
    override fun onStart() {
        super.onStart()
        val activity = requireActivity()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        if (null!=toolbar) {
            toolbar.title = App.instance.productName + " | " + getString(R.string.option_unlock)
            toolbar.setNavigationOnClickListener { this.onGoBackClick() }
        }
        updateViews()
    }
}
