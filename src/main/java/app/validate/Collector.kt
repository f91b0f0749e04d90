package app.validate

import app.element.GeometryElement

/**
 * Checks a selection: collect is offered every selected element in turn, isComplete tells whether
 * the elements it kept make up what the tool needs.
 */
interface Collector {
    fun collect(element: GeometryElement)

    fun isComplete(): Boolean
}
