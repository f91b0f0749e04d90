/*
 * Holds only a companion command that assemble builds from "triangle".
 */
package app.geometry.tool

class Triangle : GeometryTool {
  companion object {
    val command = assemble("triangle")
  }
}
