package sequence

// Kind 0 and 1 wrap a source sequence with a function; kind 2 generates values,
// with [function] giving the seed and [source] holding the next-value function.
class FunctionSequence : Sequence<Any?> {

    val kind: Int
    val function: Function<*>
    val source: Any

    constructor(sequence: Sequence<*>, transformer: Function1<*, *>, kind: Int) {
        this.kind = kind
        this.source = sequence
        this.function = transformer
    }

    constructor(seedFunction: () -> Any?, getNextValue: Function1<*, *>) {
        this.kind = 2
        this.function = seedFunction
        this.source = getNextValue
    }

    override fun iterator(): Iterator<Any?> {
        // Each call builds a fresh iterator, so a generator restarts from its seed; any kind other
        // than 0 or 1 acts as a generator.
        return when (kind) {
            0 -> SourceIterator(this)
            1 -> TransformingIterator(this)
            else -> SequenceIterator(this)
        }
    }
}
