/*
 * GeometryTool carrying just the static label "element list [scope_point]".
 */
package app.geometry.tool

/** 列出点对象 */
class ListScopePoint : GeometryTool {

    companion object {
        @JvmField
        val label = "element list [scope_point]"
    }

}
