/*
 * Declares a tool class exposing a fixed command string; its companion's init block also runs the
 * label-building loop, where a rejected word only stops appending rather than emptying the text.
 */
package app.geometry.tool

class ExpressionParamPaint : GeometryTool {

    companion object {
        @JvmField
        val command = "paint param_expression"

        init {
            // builds the tool label; the result is not kept
            val builder = StringBuilder("paint")
            for (word in listOf("param_expression")) {
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) break
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }
}
