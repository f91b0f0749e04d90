/*
 * Resumes a suspended call by storing the incoming result, setting the top bit of stateFlags and
 * calling SuspendUtil.delay again with itself as continuation. The suppression lets the file reach
 * internal members such as Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutine2

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContinuationWrapper(completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var function: Function2<*, *, *>? = null
    var ref: kotlin.jvm.internal.D_2? = null
    var result: Any? = null
    var stateFlags: Int = 0

    public override fun invokeSuspend(_result: Result<Any?>): Any? {
        result = _result.value
        stateFlags = stateFlags or 0x80000000.toInt()
        return SuspendUtil.delay(0L, null, this)
    }
}
