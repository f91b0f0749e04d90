/*
 * Declares a single companion command, created by paint from "regular_polygon".
 */
package app.geometry.tool

class RegularPolygonPaint : GeometryTool {
  companion object {
    val command = paint("regular_polygon")
  }
}
