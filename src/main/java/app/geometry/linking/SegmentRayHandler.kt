/*
 * Callback that has the solver intersect its stored segment and ray schemas.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class SegmentRayHandler(
    private val owner: CrossingSolver,
    private val segmentSchema: ElementSchema,
    private val raySchema: ElementSchema,
    private val selector: Int
) : ValueCallback {
    override operator fun invoke(p1: Any?): Any? {
        // Both branches make the same call and p1 is never read, so neither selector nor argument
        // changes what runs.
        if (selector == 0) {
            owner.intersectSegmentRay(segmentSchema, raySchema)
        } else {
            owner.intersectSegmentRay(segmentSchema, raySchema)
        }
        return Unit
    }
}
