/*
 * Tool type holding only its static label "paint segment".
 */
package app.geometry.tool

/** 绘制线段 */
class PaintSegment : GeometryTool {

    companion object {
        @JvmField
        val label = "paint segment"
    }

}
