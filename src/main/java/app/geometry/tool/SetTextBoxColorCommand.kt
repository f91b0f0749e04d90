package app.geometry.tool

class SetTextBoxColorCommand : GeometryTool {

    companion object {

        /**
         * Name string for this command; the square brackets are literal characters in it.
         */
        const val setTextBoxColorName =
            "set text_box [property_color]"
    }

}
