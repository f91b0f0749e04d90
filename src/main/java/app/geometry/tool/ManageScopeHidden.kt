/*
 * GeometryTool whose single member is the label "element manage [scope_hidden]".
 */
package app.geometry.tool

/** 隐藏域 */
class ManageScopeHidden : GeometryTool {

    companion object {
        @JvmField
        val label = "element manage [scope_hidden]"
    }

}
