/*
 * Computes a value on first read and caches it, with a lock so that only one racing thread runs
 * the initializer.
 */
package support.values

import java.io.Serializable

class SynchronizedLazy<out T>(initializer: () -> T) : Lazy<T>, Serializable {
    private var initializer: (() -> T)? = initializer
    @Volatile // 线程安全
    private var cachedValue: Any? = UninitializedValue
    /**
     * The lock is the instance itself, so outside code synchronizing on this object contends with
     * initialization.
     */
    private val lock: Any = this

    override val value: T
        get() {
            val _v1 = cachedValue
            // Once set, the volatile read returns the value without taking the lock.
            if (_v1 !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST")
                return _v1 as T
            }

            return synchronized(lock) { // 使用 synchronized 确保初始化器只执行一次
                val _v2 = cachedValue // 再次检查，以防万一
                if (_v2 !== UninitializedValue) {
                    @Suppress("UNCHECKED_CAST")
                    (_v2 as T)
                } else {
                    // If the initializer throws, nothing is cached and it is kept, so the next
                    // read tries again.
                    val typedValue = initializer!!()
                    cachedValue = typedValue // 缓存值
                    initializer = null // 回收 lambda
                    typedValue
                }
            }
        }

    override fun isInitialized(): Boolean = cachedValue !== UninitializedValue

    /**
     * Does not force initialization.
     */
    override fun toString(): String =
        if (cachedValue !== UninitializedValue) value.toString() else "Lazy value not initialized yet."
}
