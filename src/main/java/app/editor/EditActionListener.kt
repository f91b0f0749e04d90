/*
 * Opens the editing dialog that matches a value's kind when a view is clicked, prefilled with the
 * value and labelled with the given text. Each branch wires the dialog's dismissal to a
 * DialogResultListener or StringResultListener whose index selects the same dialog type, so the
 * edited value returns to the owner's onConfirm. Before showing the dialog, each branch stores an
 * action for that dialog in the owner's onChangeCallback. The dialog is shown last, after all its
 * fields and listeners are set.
 */
package app.editor

import android.view.View

import app.dialog.listener.ValidatorDispatch
import app.dialogs.ExpressionDialog
import app.element2.ElementValue

import ads.control.DialogCancelAction

import com.briravo.eflib.math.structure.CountingD
import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.IntegerDialog
import com.briravo.eflib.ui.dialog.PointDialog
import com.briravo.eflib.ui.dialog.StringDialog

/**
 * Index picks the dialog: 0 angle, 1 point, 2 and 3 string, 4 colour, 5 counting, 6 double, 7
 * expression, 8 integer, and anything else a string dialog with another validator.
 */
class EditActionListener(private val owner: ValuePreviewer, private val label: String, private val value: ElementValue, private val index:Int): View.OnClickListener {
    /**
     * Secondary constructor that takes the value first and fixes index 5, so such a listener
     * always opens the counting dialog.
     */
    constructor(value: ElementValue, owner: ValuePreviewer, label:String): this(owner, label, value, 5)

    override fun onClick(v: View) {
        when(index){
            0->{
                val context = owner.context
                val dialog = AngleDialog(context)
                dialog.setText(label)
                dialog.setRadian(value.toDouble())
                // Index 2 tells DialogResultListener to cast back to AngleDialog and confirm its
                // radian value; each branch's index must match its dialog class in this way, or
                // the cast fails on dismiss.
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 2))
                owner.onChangeCallback = DialogCancelAction(dialog, 18)
                dialog.show()
            }
            1->{
                val context = owner.context
                val dialog = PointDialog(context)
                dialog.text = label
                dialog.point = value.toPoint()
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 6))
                owner.onChangeCallback = DialogCancelAction(dialog, 22)
                dialog.show()
            }
            2->{
                val context = owner.context
                val dialog = StringDialog(context)
                dialog.caption = label
                dialog.string = value.toString()
                dialog.setOnDismissListener(StringResultListener(dialog, owner, 1))
                // String dialogs get a ClearDismissAction instead, which can detach the dismiss
                // listener so that StringResultListener no longer reaches onConfirm.
                owner.onChangeCallback = ClearDismissAction(dialog, 1)
                dialog.show()
            }
            3->{
                val context = owner.context
                val dialog = StringDialog(context)
                dialog.caption = label
                dialog.string = value.toString()
                // The predicate wraps a ValidatorDispatch and casts its result to Boolean, so a
                // non-Boolean result would throw during validation.
                dialog.predicate = { ValidatorDispatch(23)(it) as Boolean }
                dialog.setOnDismissListener(StringResultListener(dialog, owner, 0))
                owner.onChangeCallback = ClearDismissAction(dialog, 0)
                dialog.show()
            }
            4->{
                val context = owner.context
                val dialog = ColorDialog(context)
                dialog.setCaption(label)
                dialog.color = value.toInteger()
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 4))
                owner.onChangeCallback = DialogCancelAction(dialog, 20)
                dialog.show()
            }
            5->{
                // The value must hold a CountingD, or this cast throws before any dialog is
                // created; its range bounds and count seed the dialog.
                val counting = value.getValue() as CountingD
                val context = owner.context
                val dialog = CountingDialog(context)
                dialog.caption = label
                dialog.rangeMin = counting.rangeMin
                dialog.rangeMax = counting.rangeMax
                dialog.counting = counting.counting
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 1))
                owner.onChangeCallback = DialogCancelAction(dialog, 17)
                dialog.show()
            }
            6->{
                val context = owner.context
                val dialog = DoubleDialog(context)
                dialog.text = label
                dialog.double = value.toDouble()
                // Example: a value that converts to 2.5 opens a DoubleDialog showing 2.5, and if
                // the dialog closes with result 3, index 0 sends dialog.double to onConfirm.
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 0))
                owner.onChangeCallback = DialogCancelAction(dialog, 16)
                dialog.show()
            }
            7->{
                val context = owner.context
                val dialog = ExpressionDialog(context)
                dialog.setTitle(label)
                dialog.expression = value.toString()
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 5))
                owner.onChangeCallback = DialogCancelAction(dialog, 21)
                dialog.show()
            }
            8->{
                val context = owner.context
                val dialog = IntegerDialog(context)
                dialog.text = label
                dialog.integer = value.toInteger()
                dialog.setOnDismissListener(DialogResultListener(dialog, owner, 3))
                owner.onChangeCallback = DialogCancelAction(dialog, 19)
                dialog.show()
            }
            else->{
                val context = owner.context
                val dialog = StringDialog(context)
                dialog.caption = label
                dialog.string = value.toString()
                dialog.predicate = { ValidatorDispatch(24)(it) as Boolean }
                dialog.setOnDismissListener(StringResultListener(dialog, owner, 2))
                owner.onChangeCallback = ClearDismissAction(dialog, 2)
                dialog.show()
            }
        }
    }
}
