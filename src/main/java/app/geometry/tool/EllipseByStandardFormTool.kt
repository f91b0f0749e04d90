/*
 * Declares a GeometryTool that adds only a companion commandName, computed once when the companion
 * initialises; no apply override appears here.
 */
package app.geometry.tool

import app.geometry.io.GeometryIoUtils
import app.text.StringChecks

class EllipseByStandardFormTool : GeometryTool {
    companion object {
        /**
         * The prefix and each part are joined by one space, so the part ellipse_by_standard_form
         * yields "paint ellipse_by_standard_form".
         */
        val commandName: String = run {
            val builder = StringBuilder("paint")
            for (part in GeometryIoUtils.singletonListOf("ellipse_by_standard_form")) {
                // An empty part or one with a space gives an empty name.
                if (part.isEmpty() || StringChecks.occursIn(" ", part)) {
                    return@run ""
                }
                builder.append(' ')
                builder.append(part)
            }
            builder.toString()
        }
    }
}
