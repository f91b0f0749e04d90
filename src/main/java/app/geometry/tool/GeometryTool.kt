package app.geometry.tool

import com.briravo.eflib.interaction.InteractHandler
import geometry.construction.ActionContext

/**
 * A painter command or tool. apply reads the command's arguments from index i on, does its work
 * and returns the tool that stays active; a tool that only names its command returns itself.
 */
interface GeometryTool {
    /**
     * The default reads no argument and keeps the same tool active.
     */
    fun apply(context: ActionContext, i: Int, handler: InteractHandler): GeometryTool = this
}
