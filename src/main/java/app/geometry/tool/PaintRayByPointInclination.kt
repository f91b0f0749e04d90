/*
 * Tool type holding only its static label "paint ray_by_point_inclination".
 */
package app.geometry.tool

/** 过点倾斜绘制射线 */
class PaintRayByPointInclination : GeometryTool {

    companion object {
        @JvmField
        val label = "paint ray_by_point_inclination"
    }

}
