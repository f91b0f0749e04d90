/*
 * Holds a paint command string, built once by appending each listed part to "paint" after a space.
 */
package app.geometry.tool

/**
 * 修改标签标点框
 */
class PaintTagMarkBoxCommand : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("paint")
            // The single part gives "paint tag_mark_box"; an invalid part would leave it empty.
            for (part in listOf("tag_mark_box")) {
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
