/*
 * Provides just a companion command that paint builds from "line_by_points".
 */
package app.geometry.tool

class LineByPointsPaint : GeometryTool {
  companion object {
    val command = paint("line_by_points")
  }
}
