package callback

/**
 * Called once a request or step has succeeded.
 */
fun interface SucceededListener {
    /**
     * operator lets callers write listener() instead of listener.invoke().
     */
    operator fun invoke(): Any?
}
