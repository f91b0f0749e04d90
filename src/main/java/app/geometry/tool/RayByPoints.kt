/*
 * Holds only a companion command, built by assemble from "ray_by_points".
 */
package app.geometry.tool

class RayByPoints : GeometryTool {
  companion object {
    val command = assemble("ray_by_points")
  }
}
