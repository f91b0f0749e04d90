package com.briravo.eflib.interaction

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.widget.Toast
import androidx.annotation.Keep
import com.briravo.eflib.R
import com.briravo.eflib.interaction.exception.EfException
import com.briravo.eflib.interaction.exception.ExcJson
import com.briravo.eflib.interaction.reminder.EfReminder
import com.briravo.eflib.interaction.reminder.RmdInvalidIdentification
import com.briravo.eflib.ui.dialog.ConfirmDialog

/**
 * Shows reminders and exceptions to the user. A reminder is a short toast; a reminder with an
 * action and an exception are shown in a confirm dialog. Subclasses (ReminderHandler) add to these.
 */
@Keep
open class InteractHandler(protected val context: Context) {

    open fun onRemind(rmd: EfReminder) {
        // Toast only; for an action use the overload that takes one.
        Toast.makeText(context, rmd.getMessage(context), Toast.LENGTH_SHORT).show()
    }

    /** Shows the reminder in a dialog; the action runs when the dialog is closed. */
    open fun onRemind(rmd: EfReminder, action: () -> Any?) {
        val dialog = ConfirmDialog(context)
        dialog.message = rmd.getMessage(context)
        dialog.buttons = 4
        // Runs on any dismissal, whichever button closed it; its return value is ignored.
        dialog.setOnDismissListener { action() }
        dialog.show()
    }

    open fun onException(exc: EfException) {
        val dialog = ConfirmDialog(context)
        dialog.message = exc.getMessage(context)
        dialog.buttons = 4
        dialog.show()
    }

    /** Reports a response that could not be read. */
    open fun report() {
        onException(ExcJson())
    }

    /** The request needs a signed-in member: asks whether to sign in now. */
    open fun onIdentifyNeeded() {
        val dialog = ConfirmDialog(context)
        dialog.message = RmdInvalidIdentification().getMessage(context)
        dialog.setOnDismissListener { onIdentifyDialogDismissed(dialog, this, it) }
        dialog.show()
    }

    companion object {
        /** On OK, opens the mail login of the member screen. */
        @JvmStatic
        fun onIdentifyDialogDismissed(dialog: ConfirmDialog, owner: InteractHandler, di: DialogInterface) {
            // Only result 3 opens the member screen; any other result just closes.
            if (3 == dialog.result) {
                // Named by string, so renaming the activity is not caught at compile time.
                val intent = Intent().setClassName(owner.context, "com.briravo.eflib.ui.activity.MemberActivity")
                intent.putExtra("nav_id", R.id.fragment_member_login_mail)
                owner.context.startActivity(intent)
            }
        }
    }
}
