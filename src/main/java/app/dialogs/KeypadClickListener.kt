package app.dialogs

import android.view.View

class KeypadClickListener(
    private val owner: ExpressionDialog,
    private val kind: Int
) : View.OnClickListener {
    /**
     * The kind numbers are assigned in ExpressionDialog's init block, so a number changed here
     * must be changed there too.
     */
    override fun onClick(v: View) {
        with(owner) {
            when (kind) {
                // OK sets resultCode to 3 (confirm, as in every dialog of the app) before
                // dismissing, so a dismiss listener reading resultCode already sees the final value.
                0 -> {
                    resultCode = 3
                    dismiss()
                }
                1 -> expressionView.insert("*")
                // Cancel leaves resultCode 1, which a caller can tell apart from OK's 3 and from
                // the initial 0.
                2 -> {
                    resultCode = 1
                    dismiss()
                }
                3 -> expressionView.insert("/")
                4 -> expressionView.insert("(")
                5 -> expressionView.insert(")")
                6 -> expressionView.insert("x")
                7 -> expressionView.insert("\u03c0")
                8 -> expressionView.insert("e")
                9 -> expressionView.insert("^")
                // The point, close-keypad and expression/left/right keypad buttons are wired to
                // these kinds, so tapping them does nothing.
                10, 12, 13, 14, 15 -> {} // these keys have no action
                // Kind 11 inserts "3" because the three button is wired to 11, out of step with
                // the other digits at 16 to 24.
                11 -> expressionView.insert("3")
                16 -> expressionView.insert("0")
                17 -> expressionView.insert("1")
                18 -> expressionView.insert("2")
                19 -> expressionView.insert("4")
                20 -> expressionView.insert("5")
                21 -> expressionView.insert("6")
                22 -> expressionView.insert("7")
                23 -> expressionView.insert("8")
                24 -> expressionView.insert("9")
                25 -> expressionView.insert("+")
                else -> expressionView.insert("-")
            }
        }
    }
}
