@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.coroutine

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 *  Continuation with its own context that runs a `suspend R.() -> T` block on its receiver the first time it is resumed.
 *
 */
internal class ContextCoroutineRunner<R, T>(
   completion: Continuation<T>,
   context: CoroutineContext,
   private val block: suspend R.() -> T,
   private val receiver: R
) : ContinuationImpl(completion as Continuation<Any?>, context) {

   /**
    * 0 means the block has not started, 1 means it is running and 2 means it has completed; any
    * further resumption raises an error.
    */
   private var label = 0

   public override fun invokeSuspend(result: Result<Any?>): Any? =
      when (label) {
         0 -> {
            label = 1
            // A failure passed to the first resumption is rethrown here, so the block never starts
            // on an error.
            result.getOrThrow()
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, this as Continuation<T>)
         }
         // This branch runs when the block suspended and was resumed with its final result, which
         // is returned unchanged.
         1 -> {
            label = 2
            result.getOrThrow()
         }
         else -> error("This coroutine had already completed")
      }
}
