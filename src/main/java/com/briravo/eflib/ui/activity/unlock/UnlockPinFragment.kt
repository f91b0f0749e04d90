/*
 * Unlocks the app with a PIN. Each PIN from the PinView is checked by the UnlockBundle built from
 * the app profile. A correct PIN clears the UI lock flag and finishes the activity. A wrong one
 * hides the PIN input for three seconds and shows a failure reminder. No attempt count is kept in
 * this class.
 */
package com.briravo.eflib.ui.activity.unlock

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.RmdUnlockFailed
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.view.unlock.PinView
import app.geometry.io.GeometryIoUtils
import unlockcallback.UnlockPinBackCallback

@Keep
class UnlockPinFragment : Fragment() {

   private lateinit var interactHandler       : InteractHandler


// private methods
// ---------------

   private fun onFailed() {
      val fragmentView = requireView()
      val pinView = fragmentView.requireViewById<View>(R.id.pin_view)
      // INVISIBLE keeps the view's layout space, so the screen does not shift while input is
      // hidden.
      pinView.visibility = View.INVISIBLE

      // hide the pin input for 3 seconds after a failed attempt
      val handler = Handler(Looper.getMainLooper())
      // The delayed action holds the view itself, so it restores that view after 3000 ms wherever
      // the fragment is by then.
      handler.postDelayed({ pinView.visibility = View.VISIBLE }, 3000)

      interactHandler.onRemind(RmdUnlockFailed())
   }

   /**
    * Every received string, with no length check, goes to verifyUnlockPin. Only its result decides
    * success.
    */
   fun onPinReceived(unlockPin: String){

      val unlockBundle = UnlockBundle.from(App.instance.profile)
      if (unlockBundle.verifyUnlockPin(unlockPin)) {
         onSucceeded()
      }
      else {
         onFailed()
      }
   }

   private fun onSucceeded() {
      // Clears the lock flag before closing the activity that hosts this unlock screen.
      App.instance.uiFlags.lockUi = false

      requireActivity().finish()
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

      val view = inflater.inflate(R.layout.fragment_pin, container, false)

      val activity        = requireActivity()
      interactHandler     = GeometryIoUtils.createInteractHandler(activity, activity)

      val pinView = view.requireViewById<PinView>(R.id.pin_view)
      pinView.setPinListener { unlockPin -> onPinReceived(unlockPin) }

      // Added without a lifecycle owner, so it stays on the dispatcher after this view is gone.
      // Each view creation adds another one.
      activity.onBackPressedDispatcher.addCallback(UnlockPinBackCallback())

      return view
   }
}
