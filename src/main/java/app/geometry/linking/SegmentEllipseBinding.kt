/*
 * A callback that holds a CrossingSolver, a segment schema, an ellipse schema and a kind. Invoking
 * it ignores the argument and returns Unit whatever the kind.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class SegmentEllipseBinding(
    private val owner: CrossingSolver,
    private val segmentSchema: ElementSchema,
    private val ellipseSchema: ElementSchema,
    private val kind: Int
) : ValueCallback {
    // Neither kind triggers any action.
    override fun invoke(it: Any?): Any? {
        return when (kind) {
            0 -> Unit
            else -> Unit
        }
    }
}
