/*
 * Tool type holding only its static label "paint isosceles_right_triangle".
 */
package app.geometry.tool

/** 绘制等腰直角三角形 */
class PaintIsoscelesRightTriangle : GeometryTool {

    companion object {
        @JvmField
        val label = "paint isosceles_right_triangle"
    }

}
