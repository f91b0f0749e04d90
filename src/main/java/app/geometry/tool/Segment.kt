/*
 * Has just a companion command, assembled from "segment".
 */
package app.geometry.tool

class Segment : GeometryTool {
  companion object {
    val command = assemble("segment")
  }
}
