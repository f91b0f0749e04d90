/*
 * Turns an ElementValue into a one-argument callback that writes each value it receives into that
 * state through setValue. Equality and hashing depend on the wrapped state, so two bindings over
 * equal states compare equal.
 */
package app.element

import app.element2.ElementValue
import java.io.Serializable
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

class ValueBinding(private val state: ElementValue) : Function1<Any, Unit>, FunctionBase<Unit>, Serializable {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueBinding) return false
        val d2 = other
        return state == d2.state && ElementValue::class.java == ElementValue::class.java
    }

    override val arity: Int
        get() = 1

    override fun hashCode(): Int {
        var i = state.hashCode() * 31
        i = (i + ElementValue::class.java.hashCode()) * 31
        // Apart from the state hash, every step mixes in fixed constants, so two hashes differ
        // only when the state hashes differ.
        i = ((i + 1406685743)  * 31 - 389109434) * 31 + 1237
        i = i * 31 + 1
        i = i * 31 + 4
        return i
    }

    override fun invoke(value: Any) {
        state.setValue(value)
    }

    override fun toString(): String = Reflection.renderLambdaToString(this)
}
