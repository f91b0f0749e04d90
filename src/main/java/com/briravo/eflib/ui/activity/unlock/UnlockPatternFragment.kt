/*
 * Unlocks the app with a drawn pattern. Each pattern from the PatternView is checked by the
 * UnlockBundle built from the app profile. A correct pattern clears the UI lock flag and finishes
 * the activity. A wrong one hides the pattern input for three seconds and shows a failure
 * reminder. No attempt count is kept in this class.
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
import com.briravo.eflib.ui.view.unlock.PatternView
import app.geometry.io.GeometryIoUtils
import unlockcallback.UnlockPatternBackCallback

@Keep
class UnlockPatternFragment : Fragment() {

   private lateinit var interactHandler   : InteractHandler


// private methods
// ---------------

   private fun onFailed() {
      val fragmentView = requireView()
      val patternView = fragmentView.requireViewById<View>(R.id.pattern_view)
      // INVISIBLE keeps the view's layout space, so the screen does not shift while input is
      // hidden.
      patternView.visibility = View.INVISIBLE

      // hide the pattern input for 3 seconds after a failed attempt
      val handler = Handler(Looper.getMainLooper())
      // The delayed action holds the view itself, so it restores that view after 3000 ms wherever
      // the fragment is by then.
      handler.postDelayed({ patternView.visibility = View.VISIBLE }, 3000)

      interactHandler.onRemind(RmdUnlockFailed())
   }

   /**
    * Unlike the option screen, no minimum length is applied here. Every pattern goes straight to
    * verifyUnlockPattern.
    */
   fun onPatternReceived(unlockPattern: ByteArray){

      val unlockBundle = UnlockBundle.from(App.instance.profile)
      if (unlockBundle.verifyUnlockPattern(unlockPattern)) {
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

      val view = inflater.inflate(R.layout.fragment_pattern, container, false)

      val activity        = requireActivity()
      interactHandler     = GeometryIoUtils.createInteractHandler(activity, activity)

      val patternView = view.requireViewById<PatternView>(R.id.pattern_view)
      patternView.setPatternListener { unlockPattern -> onPatternReceived(unlockPattern) }

      // Added without a lifecycle owner, so it stays on the dispatcher after this view is gone.
      // Each view creation adds another one.
      activity.onBackPressedDispatcher.addCallback(UnlockPatternBackCallback())

      return view
   }
}
