package app.geometry.tool

class AxesGridPolarCommand : GeometryTool {

    companion object {
        // Joins the group and the command parts with spaces; a rejected part yields an empty name.
        @JvmField
        val commandName: String = run {
            val parts = listOf("axes_grid_polar")
            val builder = StringBuilder("axes")
            for (part in parts) {
                if (part.isEmpty() || app.text.StringChecks.occursIn(" ", part)) return@run ""
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
