package app.geometry.tool

class SetTextBoxSizeCommand : GeometryTool {

    companion object {

        /**
         * Name string for this command; the square brackets are literal characters in it.
         */
        const val setTextBoxSizeName =
            "set text_box [property_size]"
    }

}
