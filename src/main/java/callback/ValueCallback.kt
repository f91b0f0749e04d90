package callback

/**
 * One-argument callback; kind-dispatching implementers take the value and return a result or Unit.
 */
interface ValueCallback : (Any?) -> Any? {
    /**
     * This overrides the function type's invoke, so an instance can go wherever (Any?) -> Any? is
     * taken.
     */
    override fun invoke(value: Any?): Any?
}
