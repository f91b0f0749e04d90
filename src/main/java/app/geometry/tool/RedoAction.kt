/*
 * GeometryTool with no members beyond the static label "action redo".
 */
package app.geometry.tool

/** 重做操作 */
class RedoAction : GeometryTool {

    companion object {
        @JvmField
        val label = "action redo"
    }

}
