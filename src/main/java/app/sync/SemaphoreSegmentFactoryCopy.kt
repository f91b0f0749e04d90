/*
 * Builds SemaphoreSegment(id, prev, 0) through the same invoke and metadata as
 * SemaphoreSegmentFactory. It is a separate class with its own shared companion instance, so the
 * two references are distinct objects.
 */
package app.sync

import kotlin.jvm.internal.FunctionReferenceImpl

class SemaphoreSegmentFactoryCopy(arity: Int, owner: Class<*>, name: String, signature: String, flags: Int) :
    FunctionReferenceImpl(arity, owner, name, signature, flags), (Long, SemaphoreSegment?) -> SemaphoreSegment {
    override fun invoke(longValue: Long, prev: SemaphoreSegment?): SemaphoreSegment = SemaphoreSegment(longValue, prev, 0)

    companion object {
        @JvmField
        val instance = SemaphoreSegmentFactoryCopy(
            2, SemaphoreKt::class.java, "createSegment",
            "createSegment(JLkotlinx/coroutines/sync/SemaphoreSegment;)Lkotlinx/coroutines/sync/SemaphoreSegment;", 1
        )
    }
}
