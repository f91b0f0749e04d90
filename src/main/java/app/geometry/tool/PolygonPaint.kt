/*
 * Only member is a companion command, made by paint from "polygon".
 */
package app.geometry.tool

class PolygonPaint : GeometryTool {
  companion object {
    val command = paint("polygon")
  }
}
