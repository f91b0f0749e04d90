package app.expr.registry

/**
 * Holds the function lookup that ${...} expressions may call. Nothing is registered by default,
 * so expressions are left unevaluated until one is set.
 */
class ExpressionRegistry private constructor() {

    /**
     * Volatile so a lookup set on one thread is seen by expressions evaluated on another.
     */
    @Volatile
    @JvmField
    var function: ((String?) -> Any?)? = null

    companion object {
        /**
         * Created eagerly; every caller shares this one instance.
         */
        private val INSTANCE = ExpressionRegistry()

        @JvmStatic
        fun getInstance(): ExpressionRegistry = INSTANCE
    }
}
