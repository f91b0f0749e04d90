/*
 * Holds a command string, built once by appending each listed part to "element" after a space.
 */
package app.geometry.tool

/**
 * 元素管理
 */
class ElementManageCommand : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("element")
            // Both parts valid gives "element manage [scope_visible]"; either part failing makes
            // it empty.
            for (part in listOf("manage", "[scope_visible]")) {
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
