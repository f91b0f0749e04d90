/*
 * Holds just a companion command that element builds from "flip_to_back".
 */
package app.geometry.tool

class FlipToBackElement : GeometryTool {
  companion object {
    val command = element("flip_to_back")
  }
}
