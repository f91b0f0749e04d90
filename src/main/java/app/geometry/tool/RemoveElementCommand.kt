/*
 * Holds a command string, built once by appending each listed part to "element" after a space.
 */
package app.geometry.tool

/**
 * 删除元素
 */
class RemoveElementCommand : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("element")
            // The single part gives "element remove"; an invalid part would leave it empty.
            for (part in listOf("remove")) {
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
