/*
 * Walks the user through setting an unlock pattern in two passes: the first pattern drawn on the
 * PatternView is held in memory, and the second must match it byte for byte. A match writes the
 * pattern to the UnlockBundle built from the app profile and turns the pattern flag on. A mismatch
 * clears that pattern, turns the flag off and shows a mismatch reminder. Either way the fragment
 * then navigates to the unlock options screen.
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
import com.briravo.eflib.interaction.reminder.RmdUnlockPatternMismatch
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.view.unlock.PatternView
import app.geometry.io.GeometryIoUtils
import app.list.OptionPatternBackCallback

@Keep
class OptionUnlockPatternFragment : Fragment() {

   /**
    * First pattern drawn. Empty means the fragment is still waiting for the first pass.
    */
   private var unlockPattern                  : ByteArray = ByteArray(0)
   private lateinit var interactHandler       : InteractHandler


// private methods
// ---------------

   private fun isMatch(pattern1: ByteArray, pattern2: ByteArray) : Boolean {
      // Compares lengths first, then each byte in order, and returns at the first difference. For
      // example, [1,2,3] against [1,2,4] fails at index 2, and [1,2] against [1,2,3] fails on
      // length before any byte is read.
      val len = pattern1.size
      if (len != pattern2.size) {
         return false
      }

      for (i in 0 until len) {
         if (pattern1[i] != pattern2[i]) {
            return false
         }
      }

      return true
   }

   /**
    * Empties the bundle's pattern and disables the pattern flag, so a failed confirmation leaves
    * no pattern set. It then shows the given reminder before leaving for the unlock options
    * screen.
    */
   private fun onFailed(reminder: EfReminder) {
      val unlockBundle = UnlockBundle.from(App.instance.profile)
      unlockBundle.unlockPattern = ByteArray(0)
      unlockBundle.flags.patternEnabled = false

      val activity = requireActivity()
      interactHandler.onRemind(reminder)

      activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_optionPatternFragment_to_optionUnlockFragment)
   }

   /**
    * Patterns with fewer than two bytes are ignored, so a one-byte stroke neither fills the first
    * pass nor counts as a mismatch. Once a first pattern is stored, each later one is checked
    * against it.
    */
   private fun onPatternReceived(unlockPattern: ByteArray){
      if (1 < unlockPattern.size) {
         if (this.unlockPattern.isEmpty()) {
            this.unlockPattern = unlockPattern

            val fragmentView = requireView()
            val messageView = fragmentView.requireViewById<TextView>(R.id.pattern_message)
            // Switches the message to the confirmation prompt for the second pass.
            messageView.text = getString(R.string.pattern_announce1)
         }
         else if (isMatch(this.unlockPattern, unlockPattern)) {
            onSucceeded(unlockPattern)
         }
         else {
            onFailed(RmdUnlockPatternMismatch())
         }
      }
   }

   /**
    * Stores the confirmed pattern in the bundle and enables the pattern flag before navigating to
    * the unlock options screen.
    */
   private fun onSucceeded(unlockPattern: ByteArray) {
      val unlockBundle = UnlockBundle.from(App.instance.profile)
      unlockBundle.unlockPattern = unlockPattern
      unlockBundle.flags.patternEnabled = true

      val activity = requireActivity()
      activity.findNavController(R.id.nav_host_fragment).navigate(R.id.action_optionPatternFragment_to_optionUnlockFragment)
   }


// fragment events
// ---------------

   override fun onCreate(savedInstanceState: Bundle?) {
      super.onCreate(savedInstanceState)

      val transition = TransitionInflater.from (requireContext())
      enterTransition = transition.inflateTransition(R.transition.slide_right)
      exitTransition  = transition.inflateTransition(R.transition.slide_left)

      // The back callback is registered once and is active only while this fragment is started.
      requireActivity().onBackPressedDispatcher.addCallback(this, OptionPatternBackCallback(this))
   }

   override fun onCreateView(
           inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

      val view = inflater.inflate(R.layout.fragment_option_pattern, container, false)

      val activity        = requireActivity()
      // Set each time the view is created. onFailed uses it, and that only runs after a pattern
      // arrives from this view.
      interactHandler     = GeometryIoUtils.createInteractHandler(activity, activity)

      val patternView = view.requireViewById<PatternView>(R.id.pattern_view)
      patternView.setPatternListener { unlockPattern -> onPatternReceived(unlockPattern) }

      return view
   }

   /**
    * The toolbar belongs to the host activity and may be absent. In that case the title and
    * navigation button are left untouched.
    */
   override fun onStart() {
      super.onStart()

      val activity  = requireActivity()
      val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
      if (null != toolbar) {
         toolbar.title = App.instance.productName + " | " + getString(R.string.pattern_title)
         toolbar.setNavigationOnClickListener { onGoBackClick() }
      }
   }

   /**
    * Pops one destination when the navigation back stack has an earlier entry. If this is the
    * first destination, it closes the activity instead. The toolbar button set in onStart calls
    * this.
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
