/*
 * Tool type holding only its static label "paint triangle".
 */
package app.geometry.tool

/** 绘制三角形 */
class PaintTriangle : GeometryTool {

    companion object {
        @JvmField
        val label = "paint triangle"
    }

}
