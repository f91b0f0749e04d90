/*
 * Exposes just a companion command that paint makes from "rectangle".
 */
package app.geometry.tool

class RectanglePaint : GeometryTool {
  companion object {
    val command = paint("rectangle")
  }
}
