/*
 * Declares only a companion command, made by paint from "isosceles_trapezoid".
 */
package app.geometry.tool

class IsoscelesTrapezoidPaint : GeometryTool {
  companion object {
    val command = paint("isosceles_trapezoid")
  }
}
