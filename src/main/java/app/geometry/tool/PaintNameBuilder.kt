/*
 * Declares only a private command name constant; the class adds no behaviour.
 */
package app.geometry.tool

class PaintNameBuilder : GeometryTool {

    companion object {

        private val paintNameBuilderName =
            "paint param_string"
    }

}
