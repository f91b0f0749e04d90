/*
 * Wraps a `suspend R.() -> T` block as a restricted continuation: the first resume starts the
 * block with this object as its continuation, and a later resume passes its result on to
 * completion.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

/**
 *  Continuation that runs a `suspend R.() -> T` block on its receiver the first time it is resumed.
 *
 */
internal class CoroutineRunner<R, T>(
   completion: Continuation<T>,
   private val receiver: R,
   private val block: suspend R.() -> T
) : RestrictedContinuationImpl(completion as Continuation<Any?>) {

   private var label = 0

   public override fun invokeSuspend(result: Result<Any?>): Any? =
      when (label) {
         0 -> {
            label = 1
            // A failed first resume rethrows here, so the block never starts.
            result.getOrThrow()
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
         }
         // Reached only when the block suspended; the resumed value becomes the final result, and
         // any further resume hits the error branch.
         1 -> {
            label = 2
            result.getOrThrow()
         }
         else -> error("This coroutine had already completed")
      }
}
