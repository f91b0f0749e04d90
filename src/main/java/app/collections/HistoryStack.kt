/*
 * Keeps undo and redo stacks of commands for one GeometryView and releases each command it drops.
 */
package app.collections

import app.action.Command
import com.briravo.easygeom.ui.view.GeometryView
import java.util.Stack

class HistoryStack(val geometryView: GeometryView) {
    val undoStack = Stack<Command>()
    val redoStack = Stack<Command>()

    fun recordCommand(command: Command) {
        // A new command invalidates redo: each redo entry is released before the stack is cleared,
        // then the command is pushed and the file is marked dirty.
        val iterator = redoStack.iterator()
        while (iterator.hasNext()) iterator.next().release()
        redoStack.clear()
        undoStack.push(command)
        geometryView.fileManager.dirty = true
    }

    /**
     * Leaves the file's dirty flag as it is.
     */
    fun clearHistory() {
        var iterator = undoStack.iterator()
        while (iterator.hasNext()) iterator.next().release()
        iterator = redoStack.iterator()
        while (iterator.hasNext()) iterator.next().release()
        undoStack.clear()
        redoStack.clear()
    }
}
