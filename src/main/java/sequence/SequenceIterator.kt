package sequence

class SequenceIterator(val generator: FunctionSequence) : Iterator<Any> {

    override fun hasNext(): Boolean {
        // Values are computed lazily, once per handed-out value, so repeated hasNext calls never
        // advance the sequence.
        if (state < 0) {
            calcNext()
        }
        return state == 1
    }

    override operator fun next(): Any {
        if (state < 0) {
            calcNext()
        }
        if (state == 0) {
            throw NoSuchElementException()
        }
        val def = value as Any
        state = -1
        return def
    }

    // The first value comes from the seed function, every later one from the next-value function.
    @Suppress("UNCHECKED_CAST")
    fun calcNext() {
        // value is non-null here, because state -1 is only set after a non-null value was
        // returned.
        val def = if (state == -2) (generator.function as () -> Any?)() else (generator.source as (Any) -> Any?)(value!!)
        value = def
        // A null result ends the sequence, so null is never yielded.
        state = if (value == null) 0 else 1
    }

    var value: Any? = null

    // -2: not started, -1: value handed out, 0: exhausted, 1: value ready
    var state = -2
}
