/*
 * GeometryTool carrying just the static label "element list [scope_parameter]".
 */
package app.geometry.tool

/** 列出参数 */
class ListScopeParameter : GeometryTool {

    companion object {
        @JvmField
        val label = "element list [scope_parameter]"
    }

}
