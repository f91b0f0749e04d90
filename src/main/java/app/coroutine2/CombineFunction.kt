/*
 * Supplies shared two-argument fold steps over coroutine context elements, chosen by kind. Kind 0
 * and any unknown kind add the element to the accumulated context. Kind 1 ignores the element and
 * returns the Boolean accumulator unchanged.
 */
package app.coroutine2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class CombineFunction(
    arity: Int,
    val kind: Int
) : Lambda<Any?>(arity), Function2<Any?, Any?, Any?> {
    override fun invoke(acc: Any?, element: Any?): Any? {
        when (kind) {
            0 -> { // plusInstance
                // These casts throw if the fold passes anything other than a context and an
                // element, so each instance fits only the fold it was built for.
                var acc2 = acc as CoroutineContext
                var element2 = element as CoroutineContext.Element
                return acc2.plus(element2);
            }
            1 -> { // booleanInstance
                var acc2 = acc as Boolean
                var element2 = element as CoroutineContext.Element
                return acc2;
            }
            else -> {
                var acc2 = acc as CoroutineContext
                var element2 = element as CoroutineContext.Element
                return acc2.plus(element2);
            }
        }
    }

    companion object {
        @JvmField
        val plusInstance = CombineFunction(2, 0)

        @JvmField
        val booleanInstance = CombineFunction(2, 1)
    }
}
