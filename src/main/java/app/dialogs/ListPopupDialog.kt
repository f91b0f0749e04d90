package app.dialogs

import android.app.Dialog
import android.content.Context

/**
 * Dialog listing the elements of one scope; ScopeDialogController gives it its content, window
 * placement and close button.
 */
class ListPopupDialog(context: Context) : Dialog(context)
