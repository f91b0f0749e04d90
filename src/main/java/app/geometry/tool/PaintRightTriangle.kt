/*
 * Tool type holding only its static label "paint right_triangle".
 */
package app.geometry.tool

/** 绘制直角三角形 */
class PaintRightTriangle : GeometryTool {

    companion object {
        @JvmField
        val label = "paint right_triangle"
    }

}
