/*
 * Callback that accepts a String and returns Unit without calling the stored CrossingSolver or
 * reading either ElementSchema.
 */
package app.geometry.linking

import crossing.CrossingSolver
import app.element2.ElementSchema
import callback.ValueCallback

class LineFunctionNoop(
    private val owner: CrossingSolver,
    private val first: ElementSchema,
    private val second: ElementSchema,
    private val echoLeft: Int
)  : ValueCallback {
    override fun invoke(value: Any?): Any? {
        // A null or non-String value throws ClassCastException here.
        val safeValue = value as String

        when (echoLeft) {
            0 -> Unit
            else -> Unit
        }
        return Unit
    }
}
