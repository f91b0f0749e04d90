/*
 * Declares a tool type whose companion builds its file command string once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 退出前保存
 */
class SaveBeforeExitCommand : GeometryTool {

    companion object {
        //退出前保存
        @JvmField
        val saveBeforeExitCommand: String = run {
            // The prefix and the part are joined with one space, giving "file save_before_exit".
            val builder = StringBuilder("file")
            for (part in listOf("save_before_exit")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
