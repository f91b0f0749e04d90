/*
 * Declares a tool class whose static label is built once when the companion initializes, joining
 * "paint" and each listed word with single spaces, so a passing word gives "paint param_counting".
 */
package app.geometry.tool

class CountingParamPaint : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("paint")
            for (word in listOf("param_counting")) {
                // an empty or rejected word leaves the label empty
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) return@run ""
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }
}
