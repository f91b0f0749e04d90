/*
 * Declares a GeometryTool whose only member is the label "element hide".
 */
package app.geometry.tool

/** 隐藏元素 */
class HideElement : GeometryTool {

    companion object {
        @JvmField
        val label = "element hide"
    }

}
