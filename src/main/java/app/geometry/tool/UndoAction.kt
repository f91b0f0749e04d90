/*
 * GeometryTool with no members beyond the static label "action undo".
 */
package app.geometry.tool

/** 撤销操作 */
class UndoAction : GeometryTool {

    companion object {
        @JvmField
        val label = "action undo"
    }

}
