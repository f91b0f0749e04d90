/*
 * Listens for a color dialog closing and, only when the dialog's result equals 3, records one
 * style command that applies the picked color to the held elements through the view's action
 * manager.
 */
package app.geometry.tool

import android.content.DialogInterface
import app.action.ElementStyleCommand
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.ui.dialog.ColorDialog

class ColorDialogListener(@JvmField val dialog: ColorDialog, @JvmField val view: GeometryView, @JvmField val elements: List<GeometryElement>, @JvmField val actionKind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // actionKind 0 passes style code 1; any other value passes 4.
        when (actionKind) {
            0 -> {
                if (3 == dialog.result) {
                    view.actionManager.recordCommand(ElementStyleCommand(view, elements, dialog.color, 1))
                }
            }
            else -> {
                if (3 == dialog.result) {
                    view.actionManager.recordCommand(ElementStyleCommand(view, elements, dialog.color, 4))
                }
            }
        }
    }
}
