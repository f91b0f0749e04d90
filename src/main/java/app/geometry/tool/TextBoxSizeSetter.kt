/*
 * Declares only the text box size command string; no behaviour of its own.
 */
package app.geometry.tool

class TextBoxSizeSetter : GeometryTool {

    companion object {

        const val command =
            "set text_box [property_size]"
    }

}
