package app.util

/**
 * Fixed lists built from a few items or an array.
 */
object ArrayUtils {
    fun <T> asList(vararg items: T): List<T> = items.asList()

    /**
     * The JVM name avoids a clash with the vararg form, which compiles to the same array
     * parameter.
     */
    @JvmName("asListOfArray")
    fun <T> asList(items: Array<out T>): List<T> = items.asList()

    fun <T> toList(vararg items: T): List<T> = items.asList()
}
