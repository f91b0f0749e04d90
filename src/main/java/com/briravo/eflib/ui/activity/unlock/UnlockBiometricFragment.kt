/*
 * Shows the system biometric prompt to unlock the app. It appears once automatically when the view
 * is first created, and again on each tap of the unlock button. Authentication results go to a
 * BiometricAuthCallback built with this fragment. onSucceeded clears the UI lock flag and finishes
 * the activity. The prompt's cancel button only shows a cancelled reminder and leaves the lock in
 * place.
 */
package com.briravo.eflib.ui.activity.unlock

import android.hardware.biometrics.BiometricPrompt
import android.os.Bundle
import android.os.CancellationSignal
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import app.biometric.BiometricAuthCallback
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdUnlockCancelled
import app.geometry.io.GeometryIoUtils
import unlockcallback.BiometricBackCallback

@Keep
class UnlockBiometricFragment : Fragment() {

   /**
    * Lives as long as the fragment instance, so creating the view again does not pop the prompt a
    * second time. It is not written to the saved-state bundle.
    */
   var popupFlag                             = false
   lateinit var interactHandler              : InteractHandler


// private methods
// ---------------

   fun onSucceeded() {
      // Clears the lock flag before closing the activity that hosts this unlock screen.
      App.instance.uiFlags.lockUi = false

      requireActivity().finish()
   }

   fun onUnlockBiometricClick() {
      val context = requireActivity()
      val title = context.getString(R.string.biometric_title1)
      val executor = context.mainExecutor
      val negativeText = context.getString(R.string.u_cancel)

      // The negative button runs on the main executor and only shows a reminder. The activity
      // stays open, so the user can tap the unlock button to retry.
      val biometricPrompt = BiometricPrompt.Builder(context)
         .setTitle(title)
         .setNegativeButton(negativeText, executor) { _, _ ->
            interactHandler.onRemind(RmdUnlockCancelled())
         }
         .build()

      // A new CancellationSignal is made on each call and not kept, so nothing here can cancel the
      // prompt later.
      biometricPrompt.authenticate(
         CancellationSignal(),
         executor,
         BiometricAuthCallback(this, 1))
   }


// fragment events
// ---------------

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      val transition = TransitionInflater.from (requireContext())
      enterTransition = transition.inflateTransition(R.transition.slide_right)
      exitTransition  = transition.inflateTransition(R.transition.slide_left)
   }

   override fun onCreateView(
           inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

      val view = inflater.inflate(R.layout.fragment_biometric, container, false)

      val activity         = requireActivity()
      interactHandler      = GeometryIoUtils.createInteractHandler(activity, activity)

      val button = view.requireViewById<View>(R.id.unlock_biometric)
      button.setOnClickListener { onUnlockBiometricClick() }

      // Added without a lifecycle owner, so it stays on the dispatcher after this view is gone.
      // Each view creation adds another one.
      activity.onBackPressedDispatcher.addCallback(BiometricBackCallback())

      // show the prompt automatically only the first time the view is created
      if (!popupFlag) {
         popupFlag = true
         onUnlockBiometricClick()
      }

      return view
   }
}
