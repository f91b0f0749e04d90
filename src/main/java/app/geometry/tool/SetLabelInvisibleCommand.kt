/*
 * Declares a tool type whose companion builds a two-part set command once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 设为不可见
 */
class SetLabelInvisibleCommand : GeometryTool {

    companion object {
        //标签设为不可见
        @JvmField
        val setLabelInvisibleCommand: String = run {
            // Each of the two parts is checked and appended in order, giving "set label
            // [status_invisible]".
            val builder = StringBuilder("set")
            for (part in listOf("label", "[status_invisible]")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
