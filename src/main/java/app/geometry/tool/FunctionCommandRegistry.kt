/*
 * Declares a tool type whose companion exposes the fixed command string "assemble function" to
 * callers.
 */
package app.geometry.tool

/**
 * 组装函数操作
 */
class FunctionCommandRegistry : GeometryTool {

    companion object {
        @JvmField
        val command = "assemble function"

        //组装函数操作的命令串，结果不保存
        init {
            run {
                val builder = StringBuilder("assemble")
                for (part in listOf("function")) {
                    //空参数或含空格的参数使命令无效
                    if (part.isEmpty() || part.contains(" ")) return@run
                    builder.append(' ')
                    builder.append(part)
                }
                builder.toString()
            }
        }
    }
}
