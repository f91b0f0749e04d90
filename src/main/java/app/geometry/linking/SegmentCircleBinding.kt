/*
 * A callback that, when invoked, has its CrossingSolver owner intersect the segment schema with
 * the circle schema, then returns Unit. The argument passed in is not read. Kind 0 and every other
 * kind make the same call.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class SegmentCircleBinding(
    private val owner: CrossingSolver,
    private val segmentSchema: ElementSchema,
    private val circleSchema: ElementSchema,
    private val kind: Int
) : ValueCallback {
    override fun invoke(it: Any?): Any? {
        return when (kind) {
            0 -> {
                owner.intersectSegmentCircle(segmentSchema, circleSchema)
                Unit
            }
            else -> {
                owner.intersectSegmentCircle(segmentSchema, circleSchema)
                Unit
            }
        }
    }
}
