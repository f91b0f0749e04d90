/*
 * Callback that has the solver intersect its two stored segment schemas.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class SegmentPairHandler(
    private val owner: CrossingSolver,
    private val segmentSchema1: ElementSchema,
    private val segmentSchema2: ElementSchema,
    private val selector: Int
) : ValueCallback {
    override operator fun invoke(p1: Any?): Any? {
        // Both branches make the same call and p1 is never read, so neither selector nor argument
        // changes what runs.
        if (selector == 0) {
            owner.intersectSegments(segmentSchema1, segmentSchema2)
        } else {
            owner.intersectSegments(segmentSchema1, segmentSchema2)
        }
        return Unit
    }
}
