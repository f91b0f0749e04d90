/*
 * Exposes only a companion command, built by element from "deselect".
 */
package app.geometry.tool

class DeselectElement : GeometryTool {
  companion object {
    val command = element("deselect")
  }
}
