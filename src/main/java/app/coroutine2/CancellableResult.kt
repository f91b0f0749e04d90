/*
 * Pairs a result value with a cancellation callback and gives the pair value semantics: two
 * instances are equal exactly when both the result and the callback compare equal.
 */
package app.coroutine2

class CancellableResult(
    val onCancellation: Function1<*, *>,
    val result: Any?
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CancellableResult) return false
        if (result != other.result) return false
        if (onCancellation != other.onCancellation) return false
        return true
    }

    override fun hashCode(): Int {
        // A null result contributes 0, so the hash is then just the callback's hash.
        val resultHash = result?.hashCode() ?: 0
        return onCancellation.hashCode() + resultHash * 31
    }

    override fun toString(): String {
        return "CompletedWithCancellation(result=" + result + ", onCancellation=" + onCancellation + ")"
    }
}
