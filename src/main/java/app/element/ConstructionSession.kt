package app.element

import app.collections.PaintCommitCallback
import app.element2.ElementItem
import app.element2.ElementSchema
import com.briravo.eflib.math.structure.PointD

/**
 * An element under construction: the schema its tool fills in and the points picked so far. The
 * listener commits the finished element (and the elements it created) to the drawing.
 */
interface ConstructionSession : ElementItem {
    /**
     * Narrows ElementItem.element to the schema the construction tool fills in.
     */
    override val element: ElementSchema

    /**
     * A null listener is accepted.
     */
    fun attachListener(listener: PaintCommitCallback?)

    fun getPoints(): List<PointD>?
}
