/*
 * Shows a keypad dialog, docked at the bottom of the screen, for typing an expression into an
 * ExpressionView. The init block loads the layout and finds the title and expression views. It
 * then gives each button a KeypadClickListener with a kind number, which the listener maps to a
 * symbol to insert or to OK or cancel. OK and cancel set resultCode and then dismiss, so a caller
 * reads expression and resultCode once the dialog closes.
 */
package app.dialogs

import android.app.Dialog
import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.appcompat.widget.AppCompatTextView
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.ExpressionView

class ExpressionDialog(context: Context) : Dialog(context) {
    /**
     * Assigned in init from R.id.title; both setTitle overrides write here instead of to the
     * standard dialog title.
     */
    val titleView: AppCompatTextView
    /**
     * The expression property reads and writes this view's value, and every keypad listener
     * inserts its symbol into it.
     */
    val expressionView: ExpressionView
    /**
     * Stays 0 until OK sets it to 3 or cancel sets it to 1.
     */
    var resultCode: Int = 0
    // The keypad writes into the expression view, so the expression is the text shown there.
    var expression: String
        get() = expressionView.value
        set(value) {
            expressionView.value = value
        }
    /**
     * Both overrides send the title to the layout's own titleView, so a caller's setTitle changes
     * the text inside R.layout.expression.
     */
    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }
    override fun setTitle(title: CharSequence?) {
        titleView.text = title
    }

    init {
        // The content view must be set before the requireViewById calls below, or they find nothing.
        setContentView(R.layout.expression)
        // requireViewById throws if the id is not in the layout, so a view missing from the layout
        // fails here, during construction.
        titleView = requireViewById(R.id.title)
        expressionView = requireViewById(R.id.expression)
        // Kind numbers must match the when branches in KeypadClickListener: 0 is OK and 2 is
        // cancel.
        requireViewById<View>(R.id.ok_button).setOnClickListener(
            KeypadClickListener(
                this,
                0
            )
        )
        requireViewById<View>(R.id.cancel_button)
            .setOnClickListener(KeypadClickListener(this, 2))
        // Kinds 10 and 12 through 15 fall in KeypadClickListener's no-action branch, so these five
        // buttons change neither the expression nor resultCode.
        requireViewById<View>(R.id.point_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 10))
        requireViewById<View>(R.id.close_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 12))
        requireViewById<View>(R.id.expressionKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 13))
        requireViewById<View>(R.id.expression_keypad_button_left)
            .setOnClickListener(KeypadClickListener(this, 14))
        requireViewById<View>(R.id.expression_keypad_button_right)
            .setOnClickListener(KeypadClickListener(this, 15))
        requireViewById<View>(R.id.zeroKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 16))
        requireViewById<View>(R.id.oneKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 17))
        requireViewById<View>(R.id.twoKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 18))
        // Digit kinds are not in digit order. Three uses 11, zero to two use 16 to 18, and four to
        // nine use 19 to 24, so renumbering one button means changing the listener's branch too.
        requireViewById<View>(R.id.threeKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 11))
        requireViewById<View>(R.id.fourKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 19))
        requireViewById<View>(R.id.fiveKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 20))
        requireViewById<View>(R.id.sixKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 21))
        requireViewById<View>(R.id.sevenKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 22))
        requireViewById<View>(R.id.eightKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 23))
        requireViewById<View>(R.id.nineKeypadButton)
            .setOnClickListener(KeypadClickListener(this, 24))
        requireViewById<View>(R.id.plus_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 25))
        requireViewById<View>(R.id.minus_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 26))
        requireViewById<View>(R.id.multiplication_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 1))
        requireViewById<View>(R.id.division_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 3))
        requireViewById<View>(R.id.left_parenthesis_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 4))
        requireViewById<View>(R.id.right_parenthesis_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 5))
        requireViewById<View>(R.id.x_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 6))
        requireViewById<View>(R.id.pi_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 7))
        // The exponent button's kind 8 inserts the letter e, while the power button's kind 9
        // inserts ^.
        requireViewById<View>(R.id.exponent_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 8))
        requireViewById<View>(R.id.power_keypad_button)
            .setOnClickListener(KeypadClickListener(this, 9))
        // The window is nullable here; without one, none of the sizing and background setup below
        // runs.
        val window: Window? = this.window
        if (window != null) {
            // Full width, content height and bottom gravity place the dialog along the bottom edge
            // of the screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.BOTTOM)
            val windowLayoutParams = window.attributes
            windowLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            windowLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            windowLayoutParams.horizontalMargin = 0f
            windowLayoutParams.verticalMargin = 0f
            val tv = TypedValue()
            // With resolveRefs true, theme references are followed; the resulting tv.data is then
            // applied as a colour to the decor view.
            context.theme.resolveAttribute(android.R.attr.windowBackground, tv, true)
            val view: View = window.decorView
            view.setBackgroundColor(tv.data)
            view.setPadding(0, 0, 0, 0)
            // The decor view is given the same attributes object that was edited above, with zero
            // margins and full width.
            view.layoutParams = windowLayoutParams
        }
    }
}
