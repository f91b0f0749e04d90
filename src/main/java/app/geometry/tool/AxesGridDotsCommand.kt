/*
 * Holds a command string, built once by joining "axes" and each listed part with single spaces.
 */
package app.geometry.tool

/**
 * 网格点
 */
class AxesGridDotsCommand : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("axes")
            // The single part gives "axes axes_grid_dots"; an invalid part would leave the command
            // empty.
            for (part in listOf("axes_grid_dots")) {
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
