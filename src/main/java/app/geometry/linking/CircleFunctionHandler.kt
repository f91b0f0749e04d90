/*
 * Callback tied to a circle and a function schema; invoking it reads none of its stored fields.
 */
package app.geometry.linking

import app.element2.ElementSchema
import callback.ValueCallback
import crossing.CrossingSolver

class CircleFunctionHandler(
    private val owner: CrossingSolver,
    private val circleSchema: ElementSchema,
    private val functionSchema: ElementSchema,
    private val selector: Int
) : ValueCallback {
    /**
     * Returns Unit for any argument, null included.
     */
    override operator fun invoke(p1: Any?): Any? {
        // No intersection is computed for this pair
        return Unit
    }
}
