/*
 * Tool type holding only its static label "paint isosceles_triangle".
 */
package app.geometry.tool

/** 绘制等腰三角形 */
class PaintIsoscelesTriangle : GeometryTool {

    companion object {
        @JvmField
        val label = "paint isosceles_triangle"
    }

}
