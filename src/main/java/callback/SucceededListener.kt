package callback

/**
 * Called once a request or step has succeeded.
 */
interface SucceededListener : () -> Any? {
    override fun invoke(): Any?
}
