/*
 * Callback that, when invoked, passes its two stored ElementSchema values to
 * CrossingSolver.intersectRayPolygon and returns Unit.
 */
package app.geometry.linking

import crossing.CrossingSolver
import app.element2.ElementSchema
import callback.ValueCallback

class ConnectRayPolygonAction(
    private val owner: CrossingSolver,
    private val first: ElementSchema,
    private val second: ElementSchema,
    private val echoLeft: Int
)  : ValueCallback {
    override fun invoke(value: Any?): Any? {
        // A null or non-String value throws ClassCastException here, so the solver is not called.
        val safeValue = value as String

        when (echoLeft) {
            0 -> owner.intersectRayPolygon(first, second)
            else -> owner.intersectRayPolygon(first, second)
        }
        return Unit
    }
}
