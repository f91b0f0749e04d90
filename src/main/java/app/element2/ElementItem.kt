package app.element2

/**
 * What the value view can show the values of: a drawn element or one under construction, through
 * its schema.
 */
interface ElementItem {
    /**
     * The schema whose slots the value view reads.
     */
    val element: ElementSchema
}
