/*
 * Wraps a throwable as a serializable failure value. Equality and hashing follow the wrapped
 * exception.
 */
package support.values

import java.io.Serializable

class ErrorResult(val exception: Throwable) : Serializable {
    override fun equals(other: Any?): Boolean =
        other is ErrorResult && exception == other.exception

    override fun hashCode(): Int = exception.hashCode()
    
    override fun toString(): String = "Failure($exception)"
}
