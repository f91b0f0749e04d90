/*
 * Callback that has the solver intersect its stored segment and polygon schemas.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class SegmentPolygonHandler(
    private val owner: CrossingSolver,
    private val segmentSchema: ElementSchema,
    private val polygonSchema: ElementSchema,
    private val selector: Int
) : ValueCallback {
    override operator fun invoke(p1: Any?): Any? {
        // Both branches make the same call and p1 is never read, so neither selector nor argument
        // changes what runs.
        if (selector == 0) {
            owner.intersectSegmentPolygon(segmentSchema, polygonSchema)
        } else {
            owner.intersectSegmentPolygon(segmentSchema, polygonSchema)
        }
        return Unit
    }
}
