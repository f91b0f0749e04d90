/*
 * On dismissal, passes the string dialog's text to the owner's onConfirm only when its result
 * equals 3, and all three index branches behave the same.
 */
package app.editor

import android.content.DialogInterface

import com.briravo.eflib.ui.dialog.StringDialog

class StringResultListener(private val stringDialog: StringDialog, private val owner:ValuePreviewer, private val index:Int): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when(index){
            0->if(3 == stringDialog.result) owner.onConfirm(stringDialog.string)
            1->if(3 == stringDialog.result) owner.onConfirm(stringDialog.string)
            else->if(3 == stringDialog.result) owner.onConfirm(stringDialog.string)
        }
    }
}
