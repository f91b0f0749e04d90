/*
 * Declares a tool type whose companion builds a two-part set command once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 设为可见
 */
class SetStatusVisibleCommand : GeometryTool {

    companion object {
        //标签设为可见
        @JvmField
        val setStatusVisibleCommand: String = run {
            // Each of the two parts is checked and appended in order, giving "set label
            // [status_visible]".
            val builder = StringBuilder("set")
            for (part in listOf("label", "[status_visible]")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
