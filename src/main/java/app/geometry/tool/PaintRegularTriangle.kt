/*
 * Tool type holding only its static label "paint regular_triangle".
 */
package app.geometry.tool

/** 绘制正三角形 */
class PaintRegularTriangle : GeometryTool {

    companion object {
        @JvmField
        val label = "paint regular_triangle"
    }

}
