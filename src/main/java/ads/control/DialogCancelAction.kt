/*
 * Wraps a receiver and an integer kind into a no-argument function that, when invoked, does one
 * action chosen by kind. The actions are finishing an activity, reading an index, version, type or
 * selected index from a value object, clearing a dialog's dismiss listener, or calling a static
 * flag accessor. The receiver is cast to the type that kind expects, so each kind must be paired
 * with a receiver of that type or the cast throws ClassCastException. ReminderHandler uses kind 0
 * with a PainterActivity.
 */
package ads.control

import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.storage.profile.v1.PersonalBundle
import com.briravo.eflib.storage.profile.v1.SecurityBundle
import com.briravo.eflib.storage.profile.v1.UnlockBundle
import com.briravo.eflib.ui.dialog.AngleDialog
import com.briravo.eflib.ui.dialog.ColorDialog
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.dialog.DoubleDialog
import com.briravo.eflib.ui.dialog.IntegerDialog
import com.briravo.eflib.ui.dialog.PointDialog
import com.briravo.easygeom.PainterActivity
import app.dialogs.ExpressionDialog
import app.settings.AppearanceBundle
import app.profile.ProfileBundle
import app.state.AngleValue
import app.state.ColorValue
import app.state.CountingValue
import app.state.DoubleValue
import app.state.PolarValue
import app.state.SizeValue
import app.state.StringValue
import app.state.TextValue
import app.state.VxExpression
import app.state.VxInteger
import app.state.VxLabel
import app.state.VxMark
import app.state.VxPoint

/**
 * Every branch yields a result, and branches that return Unit, such as finish and
 * setOnDismissListener, hand back Unit as Any.
 */
class DialogCancelAction(private val receiver: Any, private val kind: Int): () -> Any {
    override fun invoke(): Any {
        return when (kind) {
            // Kind 0 ends the activity.
            0 -> {
                (receiver as PainterActivity).finish()
            }

            // Kinds 1 to 4 read index, kinds 5 to 9 read version, and kinds 10 to 13 read type.
            1 -> (receiver as AngleValue).index
            2 -> (receiver as ColorValue).index
            3 -> {
                (receiver as CountingValue).index
            }
            4 -> (receiver as DoubleValue).index
            5 -> (receiver as VxExpression).version
            6 -> (receiver as VxInteger).version
            7 -> {
                (receiver as VxLabel).version
            }
            8 -> (receiver as VxMark).version
            9 -> (receiver as VxPoint).version
            10 -> (receiver as PolarValue).type
            11 -> (receiver as SizeValue).type
            12 -> (receiver as StringValue).type
            13 -> (receiver as TextValue).type
            14 -> (receiver as AppearanceBundle).selectedIndex
            15 -> (receiver as ProfileBundle).version
            // Kinds 16 to 22 pass null to setOnDismissListener, detaching whatever dismiss
            // listener the dialog had.
            16 -> {
                (receiver as DoubleDialog).setOnDismissListener(null)
            }
            17 -> {
                (receiver as CountingDialog).setOnDismissListener(null)
            }
            18 -> {
                (receiver as AngleDialog).setOnDismissListener(null)
            }
            19 -> {
                (receiver as IntegerDialog).setOnDismissListener(null)
            }
            20 -> {
                (receiver as ColorDialog).setOnDismissListener(null)
            }
            21 -> {
                (receiver as ExpressionDialog).setOnDismissListener(null)
            }

            22 -> {
                (receiver as PointDialog).setOnDismissListener(null)
            }

            // Kinds 23 to 26 pass the receiver to a static accessor. Any other kind, including
            // negative or larger values, is cast to UnlockBundle.
            23 -> App.uiFlagsValue(receiver as App)
            24 -> FileInfo.initialValue(receiver as FileInfo)
            25 -> PersonalBundle.supplyFlags(receiver as PersonalBundle)
            26 -> SecurityBundle.flagBits(receiver as SecurityBundle)
            else -> UnlockBundle.flagBits(receiver as UnlockBundle)
        }
    }
}
