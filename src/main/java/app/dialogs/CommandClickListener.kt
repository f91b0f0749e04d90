/*
 * Turns a click on a dialog control into a one-line text command and hands it to the owning
 * ElementDialog through sendCommand. Each listener is built with a fixed owner, key string and
 * index. The index picks which geometry tool's member supplies the command prefix, and the key
 * becomes the single argument appended after it. Nothing is stored or changed between clicks, so a
 * given listener sends the same string every time it is clicked. Indices 0 to 19 each have their
 * own branch, and any other index, negatives included, falls through to the else branch.
 */
package app.dialogs

import android.view.View
import app.text.StringChecks
import app.geometry.tool.DeselectElement
import app.geometry.tool.FlipToBackElement
import app.geometry.tool.FlipToFrontElement
import app.geometry.tool.HideElement
import app.geometry.tool.PointRadiusSetter
import app.geometry.tool.RemoveElementCommand
import app.geometry.tool.SelectElementCommand
import app.geometry.tool.SetLabelInvisibleCommand
import app.geometry.tool.SetPropertyTextCommand
import app.geometry.tool.SetStatusVisibleCommand
import app.geometry.tool.StrokeColorSetter
import app.geometry.tool.StrokeTypeSetter
import app.geometry.tool.StrokeWidthSetter
import app.geometry.tool.TextBoxColorSetter
import app.geometry.tool.TextBoxSizeSetter

/**
 * The three constructor values are read on every click and never reassigned; the clicked view
 * plays no part in the result, so the command depends only on key and index.
 */
class CommandClickListener(
    val owner: ElementDialog, 
    val key: String,
    val index: Int
) : View.OnClickListener {
    /**
     * The result is delivered as a side effect rather than returned: each click makes exactly one
     * sendCommand call, whichever branch runs, and view may be null because it is never read.
     */
    override fun onClick(view: View?) {
        // Each index sends its tool's command prefix followed by the key's arguments;
        // an invalid argument turns the whole command into an empty string.
        when(index) {
            // Example: with key "blue" this sends StrokeColorSetter.label followed by " blue";
            // with key "" or "dark blue" it sends "" instead.
            0 -> {
                // These locals shadow the properties with identical values, so the expression
                // below reads them without this.
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeColorSetter.label;
                // Wrapping the key in a list lets the any/map/joinToString shape handle several
                // arguments; with one element the joined tail is simply one space plus the key.
                val strings : List<String> = listOf(key);
                // An empty key is rejected outright, and so is a key in which
                // StringChecks.occursIn finds a single space, because such a key would otherwise
                // blend with the space that map puts in front of each argument.
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Same build with StrokeWidthSetter.label; key "3" gives that label, one space, then
            // "3".
            1 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeWidthSetter.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // The prefix here is SelectElementCommand.COMMAND; the branches read differently named
            // members (label, command, COMMAND and longer names), each typed as String.
            2 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SelectElementCommand.COMMAND;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from TextBoxColorSetter.command; the key is checked and appended exactly as
            // in index 0.
            3 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = TextBoxColorSetter.command;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from TextBoxSizeSetter.command, followed by one space and the key when the
            // key passes the check.
            4 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = TextBoxSizeSetter.command;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from DeselectElement.command; an empty or spaced key still yields "" here.
            5 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = DeselectElement.command;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from HideElement.label with the key as its only argument.
            6 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = HideElement.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from RemoveElementCommand.COMMAND with the key as its only argument.
            7 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = RemoveElementCommand.COMMAND;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from FlipToFrontElement.label; index 9 below uses FlipToBackElement.command
            // instead.
            8 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = FlipToFrontElement.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from FlipToBackElement.command with the key as its only argument.
            9 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = FlipToBackElement.command;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from SetStatusVisibleCommand.setStatusVisibleCommand; index 14 uses this same
            // prefix.
            10 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetStatusVisibleCommand.setStatusVisibleCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from SetLabelInvisibleCommand.setLabelInvisibleCommand; index 15 uses this
            // same prefix.
            11 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetLabelInvisibleCommand.setLabelInvisibleCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from SetPropertyTextCommand.setPropertyTextCommand; index 16 uses this same
            // prefix.
            12 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetPropertyTextCommand.setPropertyTextCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from PointRadiusSetter.label; key "4" gives that label, a space, then "4".
            13 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = PointRadiusSetter.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Index 14 builds exactly the string index 10 builds, so for the same key either index
            // sends the same command.
            14 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetStatusVisibleCommand.setStatusVisibleCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Index 15 builds exactly the string index 11 builds.
            15 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetLabelInvisibleCommand.setLabelInvisibleCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Index 16 builds exactly the string index 12 builds.
            16 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = SetPropertyTextCommand.setPropertyTextCommand;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Prefix from StrokeTypeSetter.label; the else branch uses this same prefix, so index
            // 17 and every unlisted index send the same command.
            17 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeTypeSetter.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Index 18 builds exactly the string index 0 builds, using StrokeColorSetter.label.
            18 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeColorSetter.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            // Index 19 builds exactly the string index 1 builds, using StrokeWidthSetter.label.
            19 -> {
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeWidthSetter.label;
                val strings : List<String> = listOf(key);
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
            else -> {
                // Reached for any index outside 0 to 19, for example -1 or 20, and sends
                // StrokeTypeSetter.label plus the key, the same as index 17.
                val owner = this.owner;
                val key = this.key;
                val commandPrefix : String = StrokeTypeSetter.label;
                val strings : List<String> = listOf(key);
                // The key check still applies here, so an unlisted index with an empty or spaced
                // key also makes sendCommand receive "".
                owner.sendCommand(if (strings.any { elem: String -> elem.length == 0 || StringChecks.occursIn(" ", elem) }) ""
        else commandPrefix + strings.map { elem: String -> " " + elem }.joinToString(""));
            };
        }
    }
}
