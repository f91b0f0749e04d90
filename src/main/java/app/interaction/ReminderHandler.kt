/*
 * Extends InteractHandler for PainterActivity, with the activity's flag c choosing how a reminder
 * is handled. c is reset to false after exceptions, identification requests and most reminders.
 */
package app.interaction

import ads.control.DialogCancelAction

import com.briravo.easygeom.PainterActivity
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.EfException
import com.briravo.eflib.interaction.reminder.EfReminder
import com.briravo.eflib.interaction.reminder.RmdFileSaveCanceled
import com.briravo.eflib.interaction.reminder.RmdFileSaveIgnored

class ReminderHandler(private val activity: PainterActivity) : InteractHandler(activity) {
    override fun onException(exc: EfException) {
        super.onException(exc)
        activity.c = false
    }

    override fun onIdentifyNeeded() {
        super.onIdentifyNeeded()
        activity.c = false
    }

    override fun onRemind(rmd: EfReminder) {
        // While c is set, a canceled save leaves the activity open, an ignored save finishes it,
        // and any other reminder is shown with a cancel action that finishes the activity.
        if (activity.c) {
            when (rmd) {
                is RmdFileSaveCanceled -> {
                    // Returning here skips the reset below, so c stays true.
                    return
                }
                is RmdFileSaveIgnored -> {
                    activity.finish()
                }
                else -> {
                    super.onRemind(rmd, DialogCancelAction(activity, 0))
                }
            }
        } else {
            super.onRemind(rmd)
        }
        activity.c = false
    }
}
