/*
 * Turns the result of a dismissed dialog into a recorded command on the geometry view. type
 * decides both how the dialog and payload are cast and which command is built.
 */
package app.geometry.tool

import android.app.Dialog
import android.content.DialogInterface
import app.action.ElementStyleCommand
import app.action.RelabelCommand
import app.dialogs.ChoiceDialog
import app.element.GeometryElement
import com.briravo.easygeom.ui.view.GeometryView
import com.briravo.eflib.ui.dialog.StringDialog

/**
 * 对话框关闭事件
 */
class DialogDismissListener(val dialog: Dialog,
                            val view: GeometryView,
                            val payload: Any?,
                            val type: Int) : DialogInterface.OnDismissListener {

    override fun onDismiss(dialogInterface: DialogInterface) {
        // Type 0 expects a StringDialog with a single GeometryElement payload. Any other type
        // expects a ChoiceDialog with a list payload, and a mismatched pairing throws
        // ClassCastException at the cast.
        when (type) {
            0 -> {
                //编辑标签操作
                val stringDialog = dialog as StringDialog
                val geometryView = view
                val target = payload as GeometryElement
                // Nothing is recorded unless the dialog's result is 3, so dismissing with any
                // other result leaves the target unchanged.
                if (3 == stringDialog.result) {
                    val label = stringDialog.string
                    val action = RelabelCommand(geometryView, target, label)
                    geometryView.actionManager.recordCommand(action)
                }
            }
            else -> {
                //编辑状态
                val statusDialog = dialog as ChoiceDialog
                val geometryView = view
                val targetElements = payload as List<GeometryElement>
                if (3 == statusDialog.result) {
                    val ids = statusDialog.selection
                    val action = ElementStyleCommand(geometryView, targetElements, ids, 2)
                    geometryView.actionManager.recordCommand(action)
                }
            }
        }
    }
}
