package app.action

/**
 * An undoable edit of the drawing. It is done when built; the history stack calls undo and redo,
 * and release when the command is dropped for good.
 */
interface Command {
    fun undo()

    fun redo()

    /**
     * Frees what the command holds once the history drops it for good.
     */
    fun release()
}
