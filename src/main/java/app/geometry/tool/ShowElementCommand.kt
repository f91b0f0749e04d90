/*
 * A companion init block joins "element" and each listed part with single spaces, the same way the
 * other commands build their strings.
 */
package app.geometry.tool

/**
 * 显示元素
 */
class ShowElementCommand : GeometryTool {
    companion object {
        init {
            run {
                val builder = StringBuilder("element")
                // With its one part this evaluates to "element show", or to an empty string if the
                // part fails the check.
                for (part in listOf("show")) {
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
}
