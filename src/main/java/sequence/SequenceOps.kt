/*
 * Extension helpers: mapping and generation build FunctionSequence instances, while the rest read
 * or wrap iterators.
 */
package sequence

import app.util.WrappedSequence

fun WrappedSequence.firstOrNull(): Any? {
    val it = SourceIterator(this)
    return if (!it.hasNext()) null else it.next()
}

fun <T> Iterator<T>.asSequence(): Sequence<T> {
    // constrainOnce makes a second iteration throw, because the wrapped iterator cannot restart.
    return Sequence { this }.constrainOnce()
}

fun <T : Any> generateSequence(nextFunction: (T) -> T?, seed: T?): Sequence<Any?> {
    // A null seed gives an empty sequence; otherwise the seed comes first, then nextFunction runs
    // until it returns null.
    return if (seed == null) emptySequence() else FunctionSequence({ seed }, nextFunction)
}

fun <T, R> Sequence<T>.mapSequence(transform: (T) -> R): WrappedSequence {
    val transforming = FunctionSequence(this, transform, 1)
    return WrappedSequence(transforming, 2)
}

fun <T> Sequence<T>.toList(): List<T> {
    val it = iterator()
    // Empty and single-element inputs return without building an ArrayList.
    if (!it.hasNext()) return emptyList()
    val element = it.next()
    if (!it.hasNext()) return listOf(element)
    val destination = ArrayList<T>()
    destination.add(element)
    while (it.hasNext()) {
        destination.add(it.next())
    }
    return destination
}
