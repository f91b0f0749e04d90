/*
 * A function-reference object that builds a SemaphoreSegment from an id and the previous segment,
 * with 0 as the third argument. The shared companion instance carries the name and JVM signature
 * that FunctionReferenceImpl reports for reflection.
 */
package app.sync

import kotlin.jvm.internal.FunctionReferenceImpl

class SemaphoreSegmentFactory(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(longValue: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(longValue, prev, 0)

    companion object {
        @JvmField
        val instance = SemaphoreSegmentFactory(
            2, SemaphoreKt::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
