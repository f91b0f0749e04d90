/*
 * On dismissal of a value dialog, reads the entered value and passes it to a ValuePreviewer's
 * onConfirm, but only when the dialog's result code equals 3. The index says which dialog type and
 * owner type to cast to, so a mismatched index makes the cast throw ClassCastException. Any index
 * outside 0 to 6 hands the dismissal to InteractHandler, with the dialog cast to ConfirmDialog.
 */
package app.editor

import android.app.Dialog
import android.content.DialogInterface

import app.dialogs.ExpressionDialog

import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.math.structure.CountingD
import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.IntegerDialog
import com.briravo.eflib.ui.dialog.PointDialog

/**
 * Dialog and owner are kept as base types and cast in each branch, so one listener class serves
 * every dialog kind.
 */
class DialogResultListener(private val dialog:Dialog, private val owner:Any, private val index:Int): DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        when(index){
            0->{    //DoubleDialog
                val dialog = dialog as DoubleDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) owner.onConfirm(dialog.double)
            }
            1->{    //CountingDialog
                val dialog = dialog as CountingDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) {
                    // The counting dialog edits three fields, so a new CountingD is built from its
                    // range bounds and count before confirming.
                    val counting = CountingD(dialog.rangeMin, dialog.rangeMax, dialog.counting)
                    owner.onConfirm(counting)
                }
            }
            2->{    //AngleDialog
                val dialog = dialog as AngleDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) owner.onConfirm(dialog.getRadian())
            }
            3->{    //IntegerDialog
                val dialog = dialog as IntegerDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) owner.onConfirm(dialog.integer)
            }
            4->{    //ColorDialog
                val dialog = dialog as ColorDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) owner.onConfirm(dialog.color)
            }
            5->{    //ExpressionDialog
                val dialog = dialog as ExpressionDialog
                val owner = owner as ValuePreviewer
                // ExpressionDialog exposes its outcome as resultCode rather than result, but the
                // same value 3 is required.
                if(3 == dialog.resultCode) owner.onConfirm(dialog.expression)
            }
            6->{    //PointDialog
                val dialog = dialog as PointDialog
                val owner = owner as ValuePreviewer
                if(3 == dialog.result) owner.onConfirm(dialog.point)
            }
            else-> InteractHandler.onIdentifyDialogDismissed(dialog as ConfirmDialog, owner as InteractHandler, di)
        }
    }
}
