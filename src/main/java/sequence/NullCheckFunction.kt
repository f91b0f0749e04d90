/*
 * A predicate object that returns true exactly when its argument is null.
 */
package sequence

object NullCheckFunction : (Any?) -> Boolean {

    override fun invoke(value: Any?): Boolean {
        return value == null
    }
}
