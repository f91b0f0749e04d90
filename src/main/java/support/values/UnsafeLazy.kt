/*
 * Caches a lazily computed value with no lock and no volatile field, so racing first reads are not
 * coordinated.
 */
package support.values

import java.io.Serializable

class UnsafeLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    private var cachedValue: Any? = UninitializedValue

    override val value: T
        get() {
            if (cachedValue === UninitializedValue) {
                // If the initializer throws, the value stays uninitialized and the next read runs
                // it again.
                cachedValue = initializer!!()
                initializer = null // 回收 lambda
            }
            @Suppress("UNCHECKED_CAST")
            return cachedValue as T
        }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    override fun toString(): String =
        if (cachedValue !== UninitializedValue) value.toString() else "Lazy value not initialized yet."
}
