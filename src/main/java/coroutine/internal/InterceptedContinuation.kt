/*
 * Stores an optional context and lazily caches the interceptor-wrapped continuation.
 * releaseIntercepted hands that wrapper back to the interceptor and then replaces the cache with a
 * released marker.
 */
package coroutine.internal

import coroutine.context.Context2
import coroutine.context.Continuation
import coroutine.context.ContinuationInterceptor

/**
 * Continuation that caches its interceptor-wrapped form, obtained from the
 * [coroutine.context.ContinuationInterceptor] of its context.
 */
abstract class InterceptedContinuation : BaseContinuation {
    private val _context: Context2?

    constructor(completion: Continuation<Any?>?)
            : this(completion?.context, completion)

    constructor(context: Context2?, completion: Continuation<Any?>?)
            : super(completion) {
        _context = context
    }

    /**
     * Throws NullPointerException if the object was built with a null context, as happens when the
     * one-argument constructor gets a null completion.
     */
    override val context: Context2 get() = _context!!

    @Transient
    private var intercepted: Continuation<Any?>? = null

    /**
     * The first call asks the context's interceptor to wrap this, or uses this itself when no
     * interceptor is present, and caches the result. Later calls return the cache, which after
     * release is the released marker.
     */
    fun intercepted(): Continuation<Any?> =
        intercepted
            ?: (context[ContinuationInterceptor]
                ?.interceptContinuation(this)
                ?: this).also { intercepted = it }

    override fun releaseIntercepted() {
        val intercepted = intercepted
        // Only a real wrapper is handed back; in that case the !! requires the interceptor to
        // still be in the context.
        if (intercepted != null && intercepted !== this) {
            context[ContinuationInterceptor]!!.releaseInterceptedContinuation(intercepted)
        }
        this.intercepted = ReleasedMarker.released
    }
}
