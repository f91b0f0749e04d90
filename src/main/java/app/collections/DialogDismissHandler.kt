/*
 * Acts on the result of a file dialog when it closes, with kind fixed by the constructor used. The
 * ConfirmDialog constructor always sets kind 2, and the StringDialog constructor takes kind from
 * the caller. Each branch reads the dialog's result code: 1 sends a save-canceled reminder and 3
 * saves through DrawingFileManager.saveFile. For kind 2 only, code 2 sends a save-ignored
 * reminder, and other codes do nothing. After a successful save the editor's changes are applied
 * and the profile is saved; saveFile reports its own failures through the handler.
 */
package app.collections

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import app.interaction.ReminderHandler
import com.briravo.easygeom.R
import com.briravo.eflib.App
import com.briravo.eflib.interaction.reminder.RmdFileSaveCanceled
import com.briravo.eflib.interaction.reminder.RmdFileSaveIgnored
import com.briravo.eflib.storage.profile.v1.FileInfoEditor
import com.briravo.eflib.ui.dialog.ConfirmDialog
import com.briravo.eflib.ui.dialog.StringDialog

// Dismiss listener of the file dialogs: 0 = save as template, 1 = name a new file, 2 = save prompt
class DialogDismissHandler : DialogInterface.OnDismissListener {
    val kind: Int
    val dialog: Dialog
    val manager: DrawingFileManager
    val handler: ReminderHandler
    /**
     * Holds the Context for kind 2 and the FileInfoEditor for kinds 0 and 1, and each branch casts
     * it back to the matching type.
     */
    val payload: Any

    // save prompt: ConfirmDialog + DrawingFileManager + ReminderHandler + context(getString)
    constructor(
        dialog: ConfirmDialog,
        manager: DrawingFileManager,
        handler: ReminderHandler,
        context: Context,
    ) {
        this.kind = 2
        this.dialog = dialog
        this.manager = manager
        this.handler = handler
        this.payload = context
    }

    // file name dialogs: StringDialog + FileInfoEditor + DrawingFileManager + ReminderHandler + kind (0 or 1)
    constructor(
        dialog: StringDialog,
        editor: FileInfoEditor,
        manager: DrawingFileManager,
        handler: ReminderHandler,
        kind: Int,
    ) {
        // kind must be 0 or 1 here, because any other value reaches the branch that casts the
        // dialog to ConfirmDialog.
        this.kind = kind
        this.dialog = dialog
        this.payload = editor
        this.manager = manager
        this.handler = handler
    }

    override fun onDismiss(dialog: DialogInterface) {
        when (kind) {
            // 0: save as template
            0 -> {
                this.dialog as StringDialog
                val editor = payload as FileInfoEditor
                val manager = manager
                val handler = handler
                val result = this.dialog.result
                if (result == 1) {
                    handler.onRemind(RmdFileSaveCanceled())
                } else if (result == 3) {
                    val flags = editor.editCopy.flags
                    // The template flag and the typed name are set on the edit copy before saving,
                    // but editor.apply runs only if saveFile returns true.
                    flags.template = true
                    editor.editCopy.name = this.dialog.string
                    val key = editor.editCopy.key
                    val name = editor.editCopy.name
                    if (manager.saveFile(key, name, handler)) {
                        editor.apply()
                        App.instance.saveProfile()
                    }
                }
            }
            // 1: new file, the saved key becomes the current one
            1 -> {
                this.dialog as StringDialog
                val editor = payload as FileInfoEditor
                val manager = manager
                val handler = handler
                val result = this.dialog.result
                if (result == 1) {
                    handler.onRemind(RmdFileSaveCanceled())
                } else if (result == 3) {
                    editor.editCopy.name = this.dialog.string
                    val key = editor.editCopy.key
                    if (manager.saveFile(key, editor.editCopy.name, handler)) {
                        editor.apply()
                        App.instance.saveProfile()
                        // Storing the key makes later save prompts (kind 2) save under it instead
                        // of asking for a new name.
                        manager.key = key
                    }
                }
            }
            // 2: save prompt, saves under the current key or asks for a new file name
            else -> {
                val manager = manager
                val handler = handler
                this.dialog as ConfirmDialog
                val result = this.dialog.result
                if (result == 1) {
                    handler.onRemind(RmdFileSaveCanceled())
                } else if (result == 2) {
                    handler.onRemind(RmdFileSaveIgnored())
                } else if (result == 3) {
                    // With a current key, a FileInfoEditor built for that key supplies the name
                    // shown in the success reminder. Without a key, promptNewFile opens a name
                    // dialog, and its dismissal runs kind 1.
                    val key = manager.key
                    if (key != null) {
                        val context = payload as Context
                        val fileName = context.getString(R.string.file_not_saved)
                        val editor = FileInfoEditor(
                            App.instance.profile,
                            App.instance.instanceId,
                            fileName, key
                        )
                        if (manager.saveFile(key, editor.editCopy.name, handler)) {
                            editor.apply()
                            App.instance.saveProfile()
                        }
                    } else {
                        manager.promptNewFile(handler)
                    }
                }
            }
        }
    }
}
