/*
 * Callable action that removes the given string dialog's dismiss listener by setting it to null,
 * and every index value does the same.
 */
package app.editor

import com.briravo.eflib.ui.dialog.StringDialog

import callback.SucceededListener

class ClearDismissAction(private val stringDialog: StringDialog, private val index:Int): SucceededListener, () -> Any? {
    override fun invoke() {
        when(index){
            0->stringDialog.setOnDismissListener(null)
            1->stringDialog.setOnDismissListener(null)
            else->stringDialog.setOnDismissListener(null)
        }
    }
}
