/*
 * Runs one of two actions on receiver depending on variant. Variant 0 finishes it as a
 * FragmentActivity and returns S1.l_2.a, and any other value returns the result of its
 * ElementValue.compute(). A receiver of the wrong type fails the cast.
 */
package app.fragment.action

import androidx.fragment.app.FragmentActivity
import app.element2.ElementValue
import kotlin.jvm.internal.l_2
import callback.SucceededListener

class ReceiverInvoker(
    arity: Int, receiver: Any?,
    owner: Class<*>, name: String, signature: String,
    flags: Int,
    val variant: Int
): l_2(arity, receiver, owner, name, signature, flags),
    SucceededListener {
    override fun invoke(): Any? {
        when (variant) {
            0 -> {
                (receiver as FragmentActivity).finish()
                return S1.l_2.a
            }
            else -> return (receiver as ElementValue).compute()
        }
    }
}
