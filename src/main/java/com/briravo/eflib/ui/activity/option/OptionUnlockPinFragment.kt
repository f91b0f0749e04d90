/*
 * Sets an unlock PIN in two passes: the first PIN from the PinView is kept, and an equal second
 * string confirms it. On a match the PIN is written to the UnlockBundle built from the app profile
 * with the PIN flag on. On a mismatch the bundle's PIN is emptied, the flag turned off and a
 * mismatch reminder shown. Both outcomes call the activity's onWindowFocusChanged(false) and
 * navigate to the unlock options screen. Unlike the pattern screen, the back callback here follows
 * onStart and onStop.
 */
package com.briravo.eflib.ui.activity.option

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.Keep
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.transition.TransitionInflater
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.reminder.EfReminder
import com.briravo.eflib.interaction.reminder.RmdUnlockPinMismatch
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.view.unlock.PinView
import app.geometry.io.GeometryIoUtils
import app.list.OptionPinBackCallback

@Keep
class OptionUnlockPinFragment : Fragment() {

   /**
    * Empty until the first PIN arrives. The empty string also marks that the first pass is still
    * pending.
    */
   private var unlockPin                  : String = ""
   private lateinit var interactHandler   : InteractHandler
   /**
    * Set only between onStart and onStop so it can be removed again. It is null outside that
    * window.
    */
   private var backCallback               : OptionPinBackCallback? = null


// private methods
// ---------------

   private fun onFailed(reminder: EfReminder) {
      // Empties the bundle's PIN and disables the PIN flag, so a failed confirmation leaves no PIN
      // configured.
      val unlockBundle = UnlockBundle.from(App.instance.profile)
      unlockBundle.unlockPin = ""
      unlockBundle.flags.pinEnabled = false

      val activity = requireActivity()
      activity.onWindowFocusChanged(false)
      interactHandler.onRemind(reminder)

      activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_optionPinFragment_to_optionUnlockFragment)
   }

   /**
    * No length or content check is made. Any string is taken as the first pass. An empty first
    * value leaves unlockPin empty, so the next call is again treated as the first pass.
    */
   private fun onPinReceived(unlockPin: String){
      if (this.unlockPin.isEmpty()) {
         this.unlockPin = unlockPin
         val fragmentView = requireView()
         val messageView = fragmentView.requireViewById<TextView>(R.id.pin_message)
         messageView.text = getString(R.string.pin_announce1)
      }
      else if (this.unlockPin == unlockPin) {
         // Plain string content equality: "1234" then "1234" succeeds, while "1234" then "1243"
         // fails.
         onSucceeded(unlockPin)
      }
      else {
         onFailed(RmdUnlockPinMismatch())
      }
   }

   /**
    * Stores the confirmed PIN in the bundle and enables the PIN flag before navigating to the
    * unlock options screen.
    */
   private fun onSucceeded(unlockPin: String) {
      val unlockBundle = UnlockBundle.from(App.instance.profile)
      unlockBundle.unlockPin = unlockPin
      unlockBundle.flags.pinEnabled = true

      val activity = requireActivity()
      activity.onWindowFocusChanged(false)
      activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_optionPinFragment_to_optionUnlockFragment)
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

      val view = inflater.inflate(R.layout.fragment_option_pin, container, false)

      val activity        = requireActivity()
      interactHandler     = GeometryIoUtils.createInteractHandler(activity, activity)

      val pinView = view.requireViewById<PinView>(R.id.pin_view)
      pinView.setPinListener { unlockPin -> onPinReceived(unlockPin) }

      return view
   }

   override fun onStart() {
      super.onStart()

      val activity  = requireActivity()
      val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
      if (null != toolbar) {
         toolbar.title = App.instance.productName + " | " + getString(R.string.pin_title)
         toolbar.setNavigationOnClickListener { onGoBackClick() }
      }
      // A back callback is added on every start and removed again when the screen stops.
      backCallback = OptionPinBackCallback(this).also { activity.onBackPressedDispatcher.addCallback(it) }
   }

   override fun onStop() {
      super.onStop()
      // Removes the callback added in onStart. Each start adds a new one, so skipping this would
      // leave several callbacks on the dispatcher.
      backCallback?.remove()
      backCallback = null
      // requireView works here because a fragment's onStop runs before its view is destroyed.
      requireView().requireViewById<PinView>(R.id.pin_view).clearFocus()
   }

   /**
    * Pops one destination when the navigation back stack has an earlier entry. Otherwise it
    * finishes the activity. The toolbar button set in onStart calls this.
    */
   fun onGoBackClick() {
      val activity = requireActivity()
      val navController = activity.findNavController(R.id.nav_host_fragment)
      if (null != navController.previousBackStackEntry) {
         navController.navigateUp()
      }
      else {
         activity.finish()
      }
   }
}
