/*
 * Geometry tool whose command is assembled from "expression_f_x".
 */
package tool

import app.geometry.tool.GeometryTool
import app.geometry.tool.assemble

class ExpressionFx : GeometryTool {
  companion object {
    val command = assemble("expression_f_x")
  }
}
