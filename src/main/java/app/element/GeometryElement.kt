package app.element

import app.element2.ElementItem
import app.element2.ElementSchema
import app.render.ElementPainter
import com.briravo.eflib.math.structure.PointD

/**
 * One element of a drawing: its schema (the slots and values), the interaction that answers the
 * pointer and the painter that draws it. build() wires the slot listeners once the drawing's
 * elements and relations are in place. The flags live in the schema's "ElementFlags" slot.
 */
interface GeometryElement : ElementItem {
    val key: String
    val flags: ElementFlags
    override val element: ElementSchema
    val interaction: ElementInteraction
    val painter: ElementPainter

    fun build()

    /** True for the curves (lines, circles, polygons, ...) that points and crossings lie on. */
    fun isCurve(): Boolean

    fun getCenter(): PointD?

    /** Which parents decide the visibility: 1, 2, 3 the first ones, 12 all, 13 none. */
    fun typeCode(): Int
}
