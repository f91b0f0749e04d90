/*
 * Tool type holding only its static label "paint square".
 */
package app.geometry.tool

/** 绘制正方形 */
class PaintSquare : GeometryTool {

    companion object {
        @JvmField
        val label = "paint square"
    }

}
