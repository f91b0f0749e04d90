/*
 * Builds a bottom-anchored dialog of command buttons for the geometry view and sends the chosen
 * command back through the view's activity. One constructor serves a single element looked up by
 * key: it captions the dialog with the element's label and wires or hides buttons according to the
 * element's categoryBits, always with mode 0. The other constructor takes a mode and loads one of
 * two fixed layouts whose buttons each carry the dialog and an index. Both then stretch the window
 * across the bottom of the screen; ButtonClickListener ends in sendCommand, which dispatches and
 * then dismisses.
 */
package app.dialogs

import android.app.Dialog
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import app.dispatch.ClickDispatcher
import com.briravo.easygeom.PainterActivity
import com.briravo.easygeom.R
import com.briravo.easygeom.ui.view.GeometryView
import geometry.construction.ActionContext

class ElementDialog : Dialog {
    /**
     * Fixed at 0 by the element constructor; in the mode constructor it chooses the layout, 2
     * giving layout_dialog_3 and any other value layout_dialog_2.
     */
    val mode: Int
    /**
     * Source of the element lookup by key and of the event manager whose activity receives
     * dispatched commands; also the first argument of every ActionContext built here.
     */
    val geometryView: GeometryView

    constructor(context: PainterActivity, geometryView: GeometryView, key: String) : super(context) {
        mode = 0
        this.geometryView = geometryView
        setContentView(R.layout.layout_dialog_1)

        // getByKey can return null; then no caption is set and no listener is attached, so the
        // buttons keep whatever the layout gives them, yet the window set-up below still runs.
        val element = geometryView.elementManager.getByKey(key)
        if (element != null) {
            val elementLabel = element.element.findSlot("ElementLabel").value.toString()
            (requireViewById<View>(R.id.dialog_caption) as TextView).text = elementLabel

            // These seven buttons are wired for every element found, before the category switch;
            // the 16318464 branch later hides btn_wheel, btn_front and btn_back, leaving their
            // listeners on views that cannot be seen. The OK button goes to ClickDispatcher with
            // 12 rather than to a CommandClickListener.
            requireViewById<View>(R.id.dialog_btn_ok).setOnClickListener(ClickDispatcher(this, 12))
            requireViewById<View>(R.id.dialog_btn_45).setOnClickListener(CommandClickListener(this, key, 2))
            requireViewById<View>(R.id.btn_45_c).setOnClickListener(CommandClickListener(this, key, 5))
            requireViewById<View>(R.id.btn_45_d).setOnClickListener(CommandClickListener(this, key, 6))
            requireViewById<View>(R.id.btn_wheel).setOnClickListener(CommandClickListener(this, key, 7))
            requireViewById<View>(R.id.btn_front).setOnClickListener(CommandClickListener(this, key, 8))
            requireViewById<View>(R.id.btn_back).setOnClickListener(CommandClickListener(this, key, 9))

            // Which of the remaining buttons are offered depends on the kind of element
            when (element.element.categoryBits) {
                // With categoryBits 65536 four more buttons take indices 10 to 13 and the rest of
                // the operator row is hidden. A categoryBits value matching no branch changes
                // nothing, so those buttons stay as the layout defines them.
                65536 -> {
                    requireViewById<View>(R.id.n_unwrap_cmd).setOnClickListener(CommandClickListener(this, key, 10))
                    requireViewById<View>(R.id.n_tandem_cmd).setOnClickListener(CommandClickListener(this, key, 11))
                    requireViewById<View>(R.id.btn_2).setOnClickListener(CommandClickListener(this, key, 12))
                    requireViewById<View>(R.id.btn_plus).setOnClickListener(CommandClickListener(this, key, 13))
                    requireViewById<View>(R.id.btn_plus_eq).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_screw).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_minus).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_minus_eq).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_asterisk).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_slash).setVisibility(View.GONE)
                }
                // Unlike the other branches, this one leaves btn_screw untouched, so its
                // visibility and listener come from the layout; btn_plus is hidden while
                // btn_plus_eq, btn_minus and btn_minus_eq take 17 to 19.
                131072 -> {
                    requireViewById<View>(R.id.n_unwrap_cmd).setOnClickListener(CommandClickListener(this, key, 14))
                    requireViewById<View>(R.id.n_tandem_cmd).setOnClickListener(CommandClickListener(this, key, 15))
                    requireViewById<View>(R.id.btn_2).setOnClickListener(CommandClickListener(this, key, 16))
                    requireViewById<View>(R.id.btn_plus).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_plus_eq).setOnClickListener(CommandClickListener(this, key, 17))
                    requireViewById<View>(R.id.btn_minus).setOnClickListener(CommandClickListener(this, key, 18))
                    requireViewById<View>(R.id.btn_minus_eq).setOnClickListener(CommandClickListener(this, key, 19))
                    requireViewById<View>(R.id.btn_asterisk).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_slash).setVisibility(View.GONE)
                }
                // Both category values share one branch, which splits on styleBits by exact
                // equality with 917761, not by a bit test.
                917504, 983040 -> {
                    if (element.element.styleBits == 917761) {
                        requireViewById<View>(R.id.n_unwrap_cmd).setVisibility(View.GONE)
                        requireViewById<View>(R.id.n_tandem_cmd).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_2).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_plus).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_plus_eq).setOnClickListener(CommandClickListener(this, key, 20))
                        // Indices 0 and 1 appear only in this branch, so across all branches
                        // CommandClickListener receives every index from 0 to 20.
                        requireViewById<View>(R.id.btn_minus).setOnClickListener(CommandClickListener(this, key, 0))
                        requireViewById<View>(R.id.btn_minus_eq).setOnClickListener(CommandClickListener(this, key, 1))
                        requireViewById<View>(R.id.btn_asterisk).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_slash).setVisibility(View.GONE)
                    } else {
                        // Every other element in these two categories keeps only btn_asterisk and
                        // btn_slash, with indices 3 and 4.
                        requireViewById<View>(R.id.n_unwrap_cmd).setVisibility(View.GONE)
                        requireViewById<View>(R.id.n_tandem_cmd).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_2).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_plus).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_plus_eq).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_screw).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_minus).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_minus_eq).setVisibility(View.GONE)
                        requireViewById<View>(R.id.btn_asterisk).setOnClickListener(CommandClickListener(this, key, 3))
                        requireViewById<View>(R.id.btn_slash).setOnClickListener(CommandClickListener(this, key, 4))
                    }
                }
                16318464 -> {
                    // INVISIBLE keeps the space btn_wheel takes in the layout, whereas GONE on the
                    // others removes theirs, so btn_wheel still takes up room while the others
                    // take none.
                    requireViewById<View>(R.id.btn_wheel).setVisibility(View.INVISIBLE)
                    requireViewById<View>(R.id.btn_front).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_back).setVisibility(View.GONE)
                    requireViewById<View>(R.id.n_unwrap_cmd).setVisibility(View.GONE)
                    requireViewById<View>(R.id.n_tandem_cmd).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_2).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_plus).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_plus_eq).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_screw).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_minus).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_minus_eq).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_asterisk).setVisibility(View.GONE)
                    requireViewById<View>(R.id.btn_slash).setVisibility(View.GONE)
                }
            }
        }

        // setLayout(-1, -2) is MATCH_PARENT width and WRAP_CONTENT height, and gravity 80 is
        // Gravity.BOTTOM, so the dialog spans the screen width at the bottom edge with only the
        // height its content needs.
        val window = this.window
        if (window != null) {
            window.setLayout(-1, -2)
            window.setGravity(80)
            val layoutParams = window.attributes
            // The same sizes and zero margins are written into the attributes object, which is
            // then given to the decor view as its layout params.
            layoutParams.width = -1
            layoutParams.height = -2
            layoutParams.horizontalMargin = 0.0f
            layoutParams.verticalMargin = 0.0f
            val typedValue = TypedValue()
            // The resolved windowBackground data becomes the decor's plain background colour,
            // replacing the dialog's default background, and zero padding lets the content reach
            // the window edges.
            context.theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
            val decorView = window.decorView
            decorView.setBackgroundColor(typedValue.data)
            decorView.setPadding(0, 0, 0, 0)
            decorView.layoutParams = layoutParams
        }
    }

    /**
     * Selection variant: mode 2 loads layout_dialog_3 with VisibleElementsCommandListener; any other mode
     * loads layout_dialog_2 with ButtonClickListener.
     */
    constructor(context: PainterActivity, geometryView: GeometryView, mode: Int) : super(context) {
        this.mode = mode
        this.geometryView = geometryView
        when (mode) {
            2 -> {
                setContentView(R.layout.layout_dialog_3)
                // Mode 2 gives its buttons indices 0 to 12 of VisibleElementsCommandListener.
                requireViewById<View>(R.id.dialog_btn_ok).setOnClickListener(VisibleElementsCommandListener(this, 0))
                requireViewById<View>(R.id.n_add_cmd).setOnClickListener(VisibleElementsCommandListener(this, 7))
                requireViewById<View>(R.id.n_mul_cmd).setOnClickListener(VisibleElementsCommandListener(this, 8))
                requireViewById<View>(R.id.n_and_cmd).setOnClickListener(VisibleElementsCommandListener(this, 9))
                requireViewById<View>(R.id.n_not_cmd).setOnClickListener(VisibleElementsCommandListener(this, 10))
                requireViewById<View>(R.id.n_unwrap_cmd).setOnClickListener(VisibleElementsCommandListener(this, 11))
                requireViewById<View>(R.id.n_tandem_cmd).setOnClickListener(VisibleElementsCommandListener(this, 12))
                requireViewById<View>(R.id.btn_plus).setOnClickListener(VisibleElementsCommandListener(this, 1))
                requireViewById<View>(R.id.btn_plus_eq).setOnClickListener(VisibleElementsCommandListener(this, 2))
                requireViewById<View>(R.id.btn_minus).setOnClickListener(VisibleElementsCommandListener(this, 3))
                requireViewById<View>(R.id.btn_minus_eq).setOnClickListener(VisibleElementsCommandListener(this, 4))
                requireViewById<View>(R.id.btn_asterisk).setOnClickListener(VisibleElementsCommandListener(this, 5))
                requireViewById<View>(R.id.btn_slash).setOnClickListener(VisibleElementsCommandListener(this, 6))
            }
            else -> {
                setContentView(R.layout.layout_dialog_2)
                // Index 0 on OK only dismisses; indices 1 to 13 each send a command over the
                // selection, with btn_abs at 13 reaching the distance measurement through
                // ButtonClickListener's else branch.
                requireViewById<View>(R.id.dialog_btn_ok).setOnClickListener(ButtonClickListener(this, 0))
                requireViewById<View>(R.id.n_mul_cmd).setOnClickListener(ButtonClickListener(this, 9))
                requireViewById<View>(R.id.n_and_cmd).setOnClickListener(ButtonClickListener(this, 10))
                requireViewById<View>(R.id.n_not_cmd).setOnClickListener(ButtonClickListener(this, 11))
                requireViewById<View>(R.id.btn_pow).setOnClickListener(ButtonClickListener(this, 12))
                requireViewById<View>(R.id.btn_abs).setOnClickListener(ButtonClickListener(this, 13))
                requireViewById<View>(R.id.n_unwrap_cmd).setOnClickListener(ButtonClickListener(this, 1))
                requireViewById<View>(R.id.n_tandem_cmd).setOnClickListener(ButtonClickListener(this, 2))
                requireViewById<View>(R.id.btn_plus).setOnClickListener(ButtonClickListener(this, 3))
                requireViewById<View>(R.id.btn_plus_eq).setOnClickListener(ButtonClickListener(this, 4))
                requireViewById<View>(R.id.btn_minus).setOnClickListener(ButtonClickListener(this, 5))
                requireViewById<View>(R.id.btn_minus_eq).setOnClickListener(ButtonClickListener(this, 6))
                requireViewById<View>(R.id.btn_asterisk).setOnClickListener(ButtonClickListener(this, 7))
                requireViewById<View>(R.id.btn_slash).setOnClickListener(ButtonClickListener(this, 8))
            }
        }

        // Same bottom, full-width window set-up as in the element constructor.
        val window = this.window
        if (window != null) {
            window.setLayout(-1, -2)
            window.setGravity(80)
            val layoutParams = window.attributes
            layoutParams.width = -1
            layoutParams.height = -2
            layoutParams.horizontalMargin = 0.0f
            layoutParams.verticalMargin = 0.0f
            val typedValue = TypedValue()
            context.theme.resolveAttribute(android.R.attr.windowBackground, typedValue, true)
            val decorView = window.decorView
            decorView.setBackgroundColor(typedValue.data)
            decorView.setPadding(0, 0, 0, 0)
            decorView.layoutParams = layoutParams
        }
    }

    /**
     * Each mode branch does the same steps: wrap cmd and the view in an ActionContext, dispatch it
     * if the event manager has an activity, then dismiss. An empty cmd, as buildCommandLine can
     * return, is passed on as is.
     */
    fun sendCommand(cmd: String) {
        when (mode) {
            0 -> {
                val actionContext = ActionContext(geometryView, cmd)
                // With a null activity the safe call skips dispatch, so the command is dropped but
                // the dialog still closes on the next line.
                geometryView.eventManager.activity?.dispatch(actionContext)
                dismiss()
            }
            1 -> {
                val actionContext = ActionContext(geometryView, cmd)
                geometryView.eventManager.activity?.dispatch(actionContext)
                dismiss()
            }
            else -> {
                val actionContext = ActionContext(geometryView, cmd)
                geometryView.eventManager.activity?.dispatch(actionContext)
                dismiss()
            }
        }
    }
}
