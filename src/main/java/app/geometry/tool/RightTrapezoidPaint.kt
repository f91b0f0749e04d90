/*
 * Only a companion command is declared, made by paint from "right_trapezoid".
 */
package app.geometry.tool

class RightTrapezoidPaint : GeometryTool {
  companion object {
    val command = paint("right_trapezoid")
  }
}
