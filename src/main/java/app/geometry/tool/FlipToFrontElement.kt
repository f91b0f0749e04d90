/*
 * Declares a GeometryTool whose only member is the label "element flip_to_front".
 */
package app.geometry.tool

/** 置于顶层 */
class FlipToFrontElement : GeometryTool {

    companion object {
        @JvmField
        val label = "element flip_to_front"
    }

}
