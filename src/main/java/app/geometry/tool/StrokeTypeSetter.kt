/*
 * Declares a tool class whose static label is built once from "set" plus the words "stroke" and
 * "[property_type]", giving "set stroke [property_type]" when both pass.
 */
package app.geometry.tool

class StrokeTypeSetter : GeometryTool {

    companion object {
        /**
         * 工具的标签
         */
        @JvmField
        val label: String = run {
            val builder = StringBuilder("set")
            for (word in listOf("stroke", "[property_type]")) {
                // an empty or rejected word leaves the label empty
                if (word.isEmpty() || app.text.StringChecks.occursIn(" ", word)) return@run ""
                builder.append(' ')
                builder.append(word)
            }
            builder.toString()
        }
    }
}
