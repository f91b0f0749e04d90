/*
 * Geometry tool whose command is a paint step built from "param_line".
 */
package tool

import app.geometry.tool.GeometryTool
import app.geometry.tool.paint

class ParamLinePaint : GeometryTool {
  companion object {
    val command = paint("param_line")
  }
}
