/*
 * Carries only a companion command, created by paint from "line_by_point_slope".
 */
package app.geometry.tool

class LineByPointSlopePaint : GeometryTool {
  companion object {
    val command = paint("line_by_point_slope")
  }
}
