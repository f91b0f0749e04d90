/*
 * Listens for a counting dialog closing and, only when its result equals 3, records one style
 * command carrying the dialog's counting value for the held elements; other results record
 * nothing.
 */
package app.geometry.tool

import android.content.DialogInterface
import app.action.ElementStyleCommand
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.ui.dialog.CountingDialog

class CountingDialogListener(@JvmField val dialog: CountingDialog, @JvmField val view: GeometryView, @JvmField val elements: List<GeometryElement>, @JvmField val actionKind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // actionKind picks the style code: 0 gives 0, 1 gives 3, and every other value, including
        // negatives, gives 5.
        when (actionKind) {
            0 -> {
                if (3 == dialog.result) {
                    view.actionManager.recordCommand(ElementStyleCommand(view, elements, dialog.counting, 0))
                }
            }
            1 -> {
                if (3 == dialog.result) {
                    view.actionManager.recordCommand(ElementStyleCommand(view, elements, dialog.counting, 3))
                }
            }
            else -> {
                if (3 == dialog.result) {
                    view.actionManager.recordCommand(ElementStyleCommand(view, elements, dialog.counting, 5))
                }
            }
        }
    }
}
