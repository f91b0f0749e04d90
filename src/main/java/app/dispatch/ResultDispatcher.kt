/*
 * Lets one ValueCallback type serve many callers: the kind fixed at construction picks how value
 * is cast and which object in target receives it. Some kinds answer a question about value, such
 * as a range check, an equality match or an emptiness test. Others ignore value and trigger an
 * outline recalculation, or store an Int into a field. The result is whatever the branch yields,
 * and the store branches yield Unit. Callers must pass the type that each kind casts to, or the
 * call throws ClassCastException.
 */
package app.dispatch

import app.profile.ProfileBundle
import app.callbacks.CircleOutline
import app.callbacks.EllipseOutline
import app.callbacks.FunctionOutline
import app.callbacks.LineOutlineHandler
import app.callbacks.PolygonOutlineHandler
import app.callbacks.RayOutlineHandler
import app.callbacks.SegmentOutlineHandler
import callback.ValueCallback
import app.collections.ValueManager
import app.editor.ValueEditorView
import app.element.GeometryElement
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
import support.values.DropDownItem
import com.briravo.eflib.App
import com.briravo.eflib.storage.profile.v1.FileInfo
import com.briravo.eflib.ui.activity.unlock.UnlockPatternFragment
import com.briravo.eflib.ui.activity.unlock.UnlockPinFragment
import com.briravo.eflib.ui.dialog.CountingDialog
import com.briravo.eflib.ui.view.toolbar.CountingBar
import java.util.LinkedList

// Shared one-argument callback; kind selects what is done with the value.
class ResultDispatcher(val target: Any, val kind: Int) : ValueCallback {
    override fun invoke(value: Any?): Any? {
        return when (kind) {
            0 -> (target as UnlockPatternFragment).onPatternReceived(value as ByteArray)
            1 -> (target as UnlockPinFragment).onPinReceived(value as String)
            // This range check is inclusive at both ends. With rangeMin 1 and rangeMax 10, the
            // values 1 and 10 give true, while 0 and 11 give false. A null value fails the Int
            // cast.
            2 -> { val count = value as Int; (target as CountingDialog).let { it.rangeMin <= count && count <= it.rangeMax } }
            3 -> { val count = value as Int; (target as CountingBar).let { it.rangeMin <= count && count <= it.rangeMax } }
            // Kinds 4 to 10 ignore value and return whatever the outline's update or recalculate
            // method returns.
            4 -> (target as CircleOutline).updatePointFromCircle()
            5 -> (target as EllipseOutline).updatePointFromEllipse()
            6 -> (target as FunctionOutline).updatePointFromFunction()
            7 -> (target as LineOutlineHandler).recalculate()
            8 -> (target as PolygonOutlineHandler).recalculate()
            9 -> (target as RayOutlineHandler).recalculate()
            10 -> (target as SegmentOutlineHandler).recalculate()
            11 -> {
                val dropDownItem = value as DropDownItem
                // The == operator uses equals, so this is true only when the item's first
                // component equals this element; a null first gives false.
                dropDownItem.first == (target as GeometryElement)
            }
            12 -> {
                // Drops the list kept for the entry's value and reports whether it was empty.
                val entry = value as Map.Entry<*, *>
                val manager = target as ValueManager
                val slotsByValue = manager.slotsByValue
                // The lookup uses the entry's value, not its key. A missing list counts as empty:
                // with no list the result is true and nothing is removed, and with a two-item list
                // the list is removed and the result is false.
                val entries = slotsByValue[entry.value] as LinkedList<*>?
                val empty = entries?.isEmpty() ?: true
                // The list is removed whether or not it was empty, so each entry value can be
                // reported only once.
                if (entries != null) slotsByValue.remove(entry.value)
                empty
            }
            // Kinds 13 to 25 only store the given Int in the field DialogCancelAction reads back
            // (index, version or type); value must be an Int or the cast fails.
            13 -> { (target as AngleValue).index = value as Int }
            14 -> { (target as ColorValue).index = value as Int }
            15 -> { (target as CountingValue).index = value as Int }
            16 -> { (target as DoubleValue).index = value as Int }
            17 -> { (target as VxExpression).version = value as Int }
            18 -> { (target as VxInteger).version = value as Int }
            19 -> { (target as VxLabel).version = value as Int }
            20 -> { (target as VxMark).version = value as Int }
            21 -> { (target as VxPoint).version = value as Int }
            22 -> { (target as PolarValue).type = value as Int }
            23 -> { (target as SizeValue).type = value as Int }
            24 -> { (target as StringValue).type = value as Int }
            25 -> { (target as TextValue).type = value as Int }
            // Besides storing the version, this marks the profile package as changed. If
            // profilePackage is null, only the version is set. Unit is returned explicitly so the
            // branch yields the same result as the other store branches.
            26 -> {
                val intValue = value as Int
                val bundle = target as ProfileBundle
                bundle.version = intValue
                bundle.profilePackage?.setHasChanges(true)
                Unit
            }
            // Uses value as an index into the schema's groups and passes that group's name to the
            // listener. valueSchema must be non-null because of the !! operator, and the index
            // must be in range, or an exception is thrown.
            27 -> {
                (target as ValueEditorView).let { it.onGroupChangedListener.invoke(it.valueSchema!!.groups[value as Int].name) }
                Unit
            }
            // Kinds 28 and above go to static helpers on App or FileInfo that receive the target
            // and the Int together.
            28 -> App.setUiFlagsValue(target as App, value as Int)
            else -> FileInfo.applyValue(target as FileInfo, value as Int)
        }
    }
}
