/*
 * Declares a tool type whose companion builds a two-part set command once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 设为属性文本
 */
class SetPropertyTextCommand : GeometryTool {

    companion object {
        //标签设为属性文本
        @JvmField
        val setPropertyTextCommand: String = run {
            // Each of the two parts is checked and appended in order, giving "set label
            // [property_text]".
            val builder = StringBuilder("set")
            for (part in listOf("label", "[property_text]")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
