/*
 * Declares a tool type whose companion builds its command string once, during class
 * initialization, and exposes it as a static field.
 */
package app.geometry.tool

/**
 * 数值角操作
 */
class ParamAnglePaintCommand : GeometryTool {

    companion object {
        //参数角度操作
        @JvmField
        val paramAnglePaintCommand: String = run {
            // The prefix and the part are joined with one space, giving "paint param_angle".
            val builder = StringBuilder("paint")
            for (part in listOf("param_angle")) {
                //空参数或含空格的参数使命令无效
                if (part.isEmpty() || part.contains(" ")) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
