package app.geometry.tool

/**
 * The label for this tool is built but never stored.
 */
class SizeParamPaint : GeometryTool {

    companion object {
        init {
            // builds the tool label; the result is not kept
            val builder = StringBuilder("paint")
            for (word in listOf("param_size")) {
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) break
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }
}
