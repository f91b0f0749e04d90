/*
 * GeometryTool carrying just the static label "element list [scope_tag]".
 */
package app.geometry.tool

/** 列出标记对象 */
class ListScopeTag : GeometryTool {

    companion object {
        @JvmField
        val label = "element list [scope_tag]"
    }

}
