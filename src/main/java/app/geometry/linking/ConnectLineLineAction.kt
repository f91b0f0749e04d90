/*
 * Callback that, when invoked, passes its two stored ElementSchema values to
 * CrossingSolver.intersectLines and returns Unit.
 */
package app.geometry.linking

import crossing.CrossingSolver
import app.element2.ElementSchema
import callback.ValueCallback

class ConnectLineLineAction(
    private val owner: CrossingSolver,
    private val first: ElementSchema,
    private val second: ElementSchema,
    private val echoLeft: Int
)  : ValueCallback {
    override fun invoke(value: Any?): Any? {
        // A null or non-String value throws ClassCastException here, so the solver is not called.
        val safeValue = value as String

        when (echoLeft) {
            0 -> owner.intersectLines(first, second)
            else -> owner.intersectLines(first, second)
        }
        return Unit
    }
}
