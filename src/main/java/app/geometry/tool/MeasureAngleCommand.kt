/*
 * Declares a tool type whose companion builds its command string once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 测量角度操作
 */
class MeasureAngleCommand : GeometryTool {

    companion object {
        //角度操作
        @JvmField
        val measureAngleCommand: String = run {
            // The prefix and the part are joined with one space, giving "measure ANGL".
            val builder = StringBuilder("measure")
            for (part in listOf("ANGL")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
