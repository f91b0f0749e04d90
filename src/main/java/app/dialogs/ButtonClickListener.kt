/*
 * Turns a button press in the selection dialog into a text command and hands it to the dialog that
 * owns the button. buildCommandLine joins a command prefix taken from one of the tool classes with
 * its arguments. ButtonClickListener picks the prefix by the index fixed at construction and
 * passes the joined line to ElementDialog.sendCommand, which dispatches it and closes the dialog.
 * Index 0 only dismisses the dialog.
 */
package app.dialogs

import android.view.View
import app.geometry.tool.DeselectElement
import app.geometry.tool.HideElement
import app.geometry.tool.MeasureAngleCommand
import app.geometry.tool.MeasureDistanceCommand
import app.geometry.tool.PointRadiusSetter
import app.geometry.tool.RemoveElementCommand
import app.geometry.tool.SetLabelInvisibleCommand
import app.geometry.tool.SetStatusVisibleCommand
import app.geometry.tool.StrokeColorSetter
import app.geometry.tool.StrokeTypeSetter
import app.geometry.tool.StrokeWidthSetter
import app.geometry.tool.TextBoxColorSetter
import app.geometry.tool.TextBoxSizeSetter
import app.text.StringChecks

// Appends each argument to the prefix, separated by a space; an empty argument,
// or one in which a space occurs, makes the whole command empty.
internal fun buildCommandLine(commandPrefix: String, args: List<String>): String {
    // Starting from the prefix means an empty argument list yields the prefix unchanged; with
    // prefix "cmd" and args ["a", "b"] the loop gives "cmd a b".
    val builder = StringBuilder(commandPrefix)
    for (arg in args) {
        // Returning here drops whatever was already appended, so the caller gets either the full
        // line or an empty string, never a partial one.
        if (arg.isEmpty() || StringChecks.occursIn(" ", arg)) {
            return ""
        }
        builder.append(' ')
        builder.append(arg)
    }
    return builder.toString()
}

/**
 * One instance is made per button, and the index given at construction alone decides what a click
 * does; the dialog is kept so the click can close it or send through it.
 */
class ButtonClickListener
    (val dialog: ElementDialog, val index: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        // Every sending case passes the single argument [scope_selected], which is non-empty and
        // has no space, so each yields "<prefix> [scope_selected]". Indices above 12, such as the
        // 13 that ElementDialog gives btn_abs, and negative ones fall to the distance measurement
        // in the else branch.
        when (index) {
            // Closes without sending anything.
            0 -> dialog.dismiss()
            1 -> dialog.sendCommand(
                buildCommandLine(
                    SetStatusVisibleCommand.Companion.setStatusVisibleCommand,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            2 -> dialog.sendCommand(
                buildCommandLine(
                    SetLabelInvisibleCommand.Companion.setLabelInvisibleCommand,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            3 -> dialog.sendCommand(
                buildCommandLine(
                    PointRadiusSetter.label,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            4 -> dialog.sendCommand(
                buildCommandLine(
                    StrokeTypeSetter.label,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            5 -> dialog.sendCommand(
                buildCommandLine(
                    StrokeColorSetter.label,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            6 -> dialog.sendCommand(
                buildCommandLine(
                    StrokeWidthSetter.label,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            7 -> dialog.sendCommand(
                buildCommandLine(
                    TextBoxColorSetter.command,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            8 -> dialog.sendCommand(
                buildCommandLine(
                    TextBoxSizeSetter.command,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            9 -> dialog.sendCommand(
                buildCommandLine(
                    DeselectElement.command,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            10 -> dialog.sendCommand(
                buildCommandLine(
                    HideElement.label,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            11 -> dialog.sendCommand(
                buildCommandLine(
                    RemoveElementCommand.COMMAND,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            12 -> dialog.sendCommand(
                buildCommandLine(
                    MeasureAngleCommand.measureAngleCommand,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
            else -> dialog.sendCommand(
                buildCommandLine(
                    MeasureDistanceCommand.measureDistanceCommand,
                    listOf(
                        "[scope_selected]"
                    )
                )
            )
        }
    }
}
