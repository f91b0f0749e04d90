/*
 * Tool type holding only its static label "paint ray_by_points".
 */
package app.geometry.tool

/** 绘制点确定射线 */
class PaintRayByPoints : GeometryTool {

    companion object {
        @JvmField
        val label = "paint ray_by_points"
    }

}
