/*
 * Declares only the command name constant; the class adds no behaviour.
 */
package app.geometry.tool

class PaintFreePointCommand : GeometryTool {

    companion object {

        const val paintFreePointName =
            "paint free_point"
    }

}
