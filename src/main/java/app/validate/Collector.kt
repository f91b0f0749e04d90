package app.validate

import app.element.GeometryElement

/**
 * Offered the selected elements one by one; complete when it has taken what a tool needs.
 */
interface Collector {
    fun collect(element: GeometryElement)

    fun isComplete(): Boolean
}
