/*
 * GeometryTool whose single member is the label "element manage [scope_current]".
 */
package app.geometry.tool

/** 管理当前域 */
class ManageScopeCurrent : GeometryTool {

    companion object {
        @JvmField
        val label = "element manage [scope_current]"
    }

}
