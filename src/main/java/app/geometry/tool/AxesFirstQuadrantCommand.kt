/*
 * Holds a command string, built once in the companion by joining "axes" and each listed part with
 * single spaces.
 */
package app.geometry.tool

/**
 * 仅显示第一象限坐标轴
 */
class AxesFirstQuadrantCommand : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("axes")
            // With its one part this yields "axes axes_first_quadrant"; an empty part, or one
            // failing the occursIn check with a space, yields an empty command instead.
            for (part in listOf("axes_first_quadrant")) {
                // 任一部分无效时命令为空
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
