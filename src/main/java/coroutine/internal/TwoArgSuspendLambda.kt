/*
 * Suspend lambda base whose arity is fixed at 2, extending SuspendLambdaBase; like SuspendLambda,
 * its toString renders the lambda form only when completion is null.
 */
package coroutine.internal

import coroutine.context.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.Reflection

abstract class TwoArgSuspendLambda (
    completion: Continuation<Any?>?
) : SuspendLambdaBase(completion), FunctionBase<Any?> {
    override val arity: Int get() = 2

    override fun toString(): String =
        if (completion == null)
            Reflection.renderLambdaToString(this)
        else
            super.toString()
}
