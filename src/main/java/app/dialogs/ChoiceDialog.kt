package app.dialogs

import android.app.Dialog
import android.content.Context

/**
 * Dialog offering one choice out of several; the caller gives it its content. setChoice marks the
 * chosen value; result is 1 when the dialog is cancelled and 3 when the choice is confirmed.
 */
class ChoiceDialog(context: Context) : Dialog(context) {
    var result = 0

    var selection = 0
        private set

    /**
     * This only records the choice; result is a separate field, so setting a choice does not
     * confirm the dialog.
     */
    fun setChoice(choice: Int) {
        selection = choice
    }
}
