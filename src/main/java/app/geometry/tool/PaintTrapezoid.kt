/*
 * Tool type holding only its static label "paint trapezoid".
 */
package app.geometry.tool

/** 绘制梯形 */
class PaintTrapezoid : GeometryTool {

    companion object {
        @JvmField
        val label = "paint trapezoid"
    }

}
