/*
 * Declares a tool type whose companion builds its file command string once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 另存为模板事件
 */
class SaveAsTemplateCommand : GeometryTool {

    companion object {
        //另存为模板操作
        @JvmField
        val saveAsTemplateCommand: String = run {
            // The prefix and the part are joined with one space, giving "file save_as_template".
            val builder = StringBuilder("file")
            for (part in listOf("save_as_template")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
