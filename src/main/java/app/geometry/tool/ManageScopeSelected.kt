/*
 * GeometryTool whose single member is the label "element manage [scope_selected]".
 */
package app.geometry.tool

/** 管理选中域 */
class ManageScopeSelected : GeometryTool {

    companion object {
        @JvmField
        val label = "element manage [scope_selected]"
    }

}
