/*
 * Holds a construction command string, built once by appending each listed part to "assemble"
 * after a space.
 */
package app.geometry.tool

/**
 * 界点构造
 */
class OutlinePointAssembler : GeometryTool {
    companion object {
        @JvmField
        val COMMAND: String = run {
            val builder = StringBuilder("assemble")
            // The single part gives "assemble outline_point"; an invalid part would leave it
            // empty.
            for (part in listOf("outline_point")) {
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
