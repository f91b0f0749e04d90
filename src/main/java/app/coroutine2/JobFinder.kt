/*
 * Function over context elements that returns the element when it is a SuspendWrapper and null
 * otherwise. A null or non-element argument makes the cast throw.
 */
package app.coroutine2

import kotlin.coroutines.CoroutineContext
import kotlin.jvm.internal.Lambda

class JobFinder(arity: Int) : Lambda<Any?>(arity), Function1<Any?, Any?> {
    override fun invoke(element: Any?): Any? {
        val element2 = element as CoroutineContext.Element
        return if (element2 is SuspendWrapper) {
            element2
        } else {
            null
        }
    }

    companion object {
        @JvmField
        val instance = JobFinder(1)
    }
}
