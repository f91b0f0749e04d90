/*
 * Turns a tap in an ElementDialog into a command line that targets the visible elements. The
 * file-level forCommand extension passes a command name and an argument list to buildCommandLine.
 * Each non-zero kind picks one command constant from a tool class and passes the single argument
 * [scope_visible]. The resulting string goes to ElementDialog.sendCommand, so this one listener
 * class serves twelve command buttons as well as the close button.
 */
package app.dialogs

import android.view.View
import app.geometry.tool.DeselectElement
import app.geometry.tool.HideElement
import tool.LabelCommand
import app.geometry.tool.RemoveElementCommand
import app.geometry.tool.SelectElementCommand
import app.geometry.tool.SetLabelInvisibleCommand
import app.geometry.tool.SetStatusVisibleCommand
import app.geometry.tool.StrokeColorSetter
import app.geometry.tool.StrokeTypeSetter
import app.geometry.tool.StrokeWidthSetter
import app.geometry.tool.TextBoxColorSetter
import app.geometry.tool.TextBoxSizeSetter

// The command name followed by these arguments, built as ButtonClickListener builds its commands.
private fun List<String>.forCommand(command: String): String = buildCommandLine(command, this)

// Kind 0 closes the dialog; every other kind sends its command for the visible elements.
class VisibleElementsCommandListener(
    private val owner: ElementDialog,
    private val kind: Int
) : View.OnClickListener {
    // Any kind outside 0 to 11, negatives included, falls to the else branch and sends the stroke
    // type command, so adding a new kind needs its own branch.
    override fun onClick(v: View) {
        when (kind) {
            0 -> owner.dismiss()
            // For example, kind 1 passes buildCommandLine(LabelCommand.setPropertyTextCommand,
            // ["[scope_visible]"]) to sendCommand unchanged.
            1 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(LabelCommand.setPropertyTextCommand)
            )
            2 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(SetStatusVisibleCommand.setStatusVisibleCommand)
            )
            3 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(SetLabelInvisibleCommand.setLabelInvisibleCommand)
            )
            4 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(RemoveElementCommand.COMMAND)
            )
            5 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(HideElement.label)
            )
            6 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(DeselectElement.command)
            )
            7 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(SelectElementCommand.COMMAND)
            )
            // Kinds 8 to 12 send the text box and stroke setters with only the scope argument; no
            // size, colour, width or type value is added to the list.
            8 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(TextBoxSizeSetter.command)
            )
            9 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(TextBoxColorSetter.command)
            )
            10 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(StrokeWidthSetter.label)
            )
            11 -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(StrokeColorSetter.label)
            )
            else -> owner.sendCommand(
                (listOf("[scope_visible]")).forCommand(StrokeTypeSetter.label)
            )
        }
    }
}
