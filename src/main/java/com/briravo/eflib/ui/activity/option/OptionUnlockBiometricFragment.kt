/*
 * Runs the platform biometric prompt, available from API 28, and records the outcome in the
 * biometric flag of the profile's unlock bundle. The prompt starts as soon as the view is created
 * and again whenever the start image is tapped. The cancel button leads to onFailed, and the
 * authentication callback is handed this fragment. Both onFailed and onSucceeded end by navigating
 * along action_OptionUnlockFragment; onFailed also shows the reminder it was given through the
 * interaction handler.
 */
package com.briravo.eflib.ui.activity.option

import android.annotation.SuppressLint
import android.hardware.biometrics.BiometricPrompt
import android.os.Build.VERSION_CODES.P
import android.os.Bundle
import android.os.CancellationSignal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.Keep
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater

import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.EfReminder
import com.briravo.eflib.interaction.reminder.RmdUnlockFailed
import com.briravo.eflib.storage.profile.v1.UnlockBundle

import java.util.concurrent.Executor

import app.list.OptionBiometricBackCallback

import app.biometric.BiometricAuthCallback

import app.geometry.io.GeometryIoUtils.createInteractHandler

@Keep
@RequiresApi(P)
class OptionUnlockBiometricFragment : Fragment() {
    private lateinit var interactHandler: InteractHandler

    /**
     * Clears the flag before navigating, so the unlock screen does not show biometrics as enabled
     * after a cancel or failure. interactHandler must already be set, which onCreateView does
     * before it first starts the prompt.
     */
    fun onFailed(rmd: EfReminder) {
        val profile = App.instance.profile
        val bundle = UnlockBundle.from(profile)
        bundle.flags.biometricEnabled = false
        val activity = requireActivity()
        interactHandler.onRemind(rmd)
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_OptionUnlockFragment)
    }

    @SuppressLint("NewApi")
    fun onGoBackClick() {
        val activity = requireActivity()
        val ctrl = activity.findNavController(R.id.nav_host_fragment)
        if (null!=ctrl.previousBackStackEntry) ctrl.navigateUp()
        else activity.finish()
    }

    /**
     * Sets the flag on success; no reminder is shown on this path.
     */
    fun onSucceeded() {
        val profile = App.instance.profile
        val bundle = UnlockBundle.from(profile)
        bundle.flags.biometricEnabled = true
        val activity = requireActivity()
        activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_OptionUnlockFragment)
    }

    @RequiresApi(P)
    private fun onUnlockBiometricStartClick() {
        val context = requireContext()
        val prompt_title : String = context.getString(R.string.biometric_prompt_title)
        val executor : Executor = context.mainExecutor
        val button_negative : String = context.getString(R.string.bs_cancel)
        val builder : BiometricPrompt.Builder = BiometricPrompt.Builder(context)
            .setTitle(prompt_title)
            .setNegativeButton(button_negative,executor) { _, _ -> onFailed(RmdUnlockFailed()) }
        val biometricPrompt: BiometricPrompt = builder.build()
        val cancellationSignal : CancellationSignal = CancellationSignal()
        val callback : BiometricPrompt.AuthenticationCallback = BiometricAuthCallback(this, 0)
        biometricPrompt.authenticate(cancellationSignal,executor,callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater: TransitionInflater = TransitionInflater.from(requireContext())
        enterTransition = inflater.inflateTransition(R.transition.slide_right)
        exitTransition = inflater.inflateTransition(R.transition.slide_left)
        // Registered with this fragment as lifecycle owner, so the dispatcher only uses the
        // callback while the fragment is started and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, OptionBiometricBackCallback(this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ret: View = inflater.inflate(R.layout.activity_option_unlock_biometric,container,false)

        val activity = requireActivity()
        // Assigned before the prompt starts at the end of this method, because onFailed reads it.
        interactHandler = createInteractHandler(activity, activity)

        val bt_unlock_biometric_start = ret.requireViewById<View>(R.id.image_view_start)
        bt_unlock_biometric_start.setOnClickListener { onUnlockBiometricStartClick() }
        // The prompt opens right away on entering the screen; tapping the start image opens it
        // again after it has been dismissed.
        onUnlockBiometricStartClick()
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
    }
}
