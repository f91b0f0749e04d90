/*
 * Answers value callbacks for dialogs, toolbars and file lists through one class. invoke picks a
 * branch by kind and casts its argument to the type that branch expects. It then returns a Boolean
 * verdict, a value from a library helper, or Unit for branches that only take the value. A wrong
 * argument type throws ClassCastException instead of returning false.
 */
package app.dialog.listener

import com.briravo.eflib.App
import com.briravo.eflib.math.structure.PointD
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.string.Strings
import com.briravo.eflib.ui.activity.option.OptionPreferenceFragment
import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.IntegerDialog
import com.briravo.eflib.ui.dialog.PasswordDialog
import com.briravo.eflib.ui.dialog.PointDialog
import com.briravo.eflib.ui.dialog.StringDialog
import com.briravo.eflib.ui.view.general.EditTextView
import com.briravo.eflib.ui.view.toolbar.BooleanBar
import com.briravo.eflib.ui.view.toolbar.ColorBar
import com.briravo.eflib.ui.view.toolbar.CountingBar
import com.briravo.eflib.ui.view.toolbar.DateBar
import com.briravo.eflib.ui.view.toolbar.OptionBar
import com.briravo.eflib.ui.view.toolbar.SolveDor
import com.briravo.eflib.ui.view.toolbar.StringBar
import com.briravo.eflib.ui.view.unlock.PatternView
import com.briravo.eflib.ui.view.unlock.PinView
import app.editor.ValueEditorView
import callback.ValueCallback

// Shared value callback for dialogs, toolbars and file lists; the kind selects the callback.
class ValidatorDispatch(val kind: Int) : ValueCallback {
    override fun invoke(p1: Any?): Any {
        return when (kind) {
            // Kinds 0 and 1 compare against the same most-negative finite double, written two
            // ways. Every other value, NaN included, passes.
            0 -> (p1 as Double) != -Double.MAX_VALUE
            1 -> (p1 as Double) != -1.7976931348623157E308
            // Only this exact value is rejected; every other Int passes.
            2 -> (p1 as Int) != -2147483647
            // Only the cast is checked, so every String is accepted, even an empty one; kinds 5, 6
            // and 13 behave the same way.
            3 -> { p1 as String; true }
            4 -> (p1 as PointD).isValid()
            5 -> { p1 as String; true }
            6 -> { p1 as String; true }
            7 -> { p1 as Boolean; Unit }
            8 -> { p1 as Int; Unit }
            9 -> { p1 as Int; Unit }
            10 -> { p1 as String; Unit }
            11 -> { p1 as Int; Unit }
            12 -> Unit
            13 -> { p1 as String; true }
            14 -> { p1 as String; Unit }
            15 -> PatternView.noOpPatternListener(p1 as ByteArray)
            16 -> PinView.noOpPinListener(p1 as String)
            17 -> Strings.matchLabel(p1 as String)
            // Kinds 18 to 20 return the file's favorite flag, the negation of its template flag,
            // and the template flag itself.
            18 -> (p1 as FileInfo).flags.favorite
            19 -> !(p1 as FileInfo).flags.template
            20 -> (p1 as FileInfo).flags.template
            21 -> Strings.matchFilename(p1 as String)
            22 -> Unit
            23 -> Strings.matchText(p1 as String)
            24 -> Strings.matchLabel(p1 as String)
            // Kind 25 sets the theme option. Every kind not matched above sets the night mode
            // option, so an unknown kind changes night mode.
            25 -> { App.instance.optionTheme = p1 as Int; Unit }
            else -> { App.instance.optionNightMode = p1 as Int; Unit }
        }
    }
}
