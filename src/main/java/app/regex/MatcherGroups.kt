/*
 * Exposes the capture groups of the Matcher held in a MatcherState as a collection, with index 0
 * as the whole match. Size is groupCount plus one, isEmpty is always false, and iteration maps
 * each index from 0 to size-1 through IndexMapper.
 */
package app.regex

import app.util.AppUtils
import app.util.BaseCollection
import app.util.IndexMapper
import app.util.IterableSequence
import java.util.regex.Matcher
import matching.MatcherState
import sequence.FlatIterator
import sequence.MappedSequence

class MatcherGroups(val state: MatcherState) : BaseCollection<MatchGroup?>() {

    fun group(index: Int): MatchGroup? {
        val matcher = state.matcher as Matcher
        val range = AppUtils.rangeUntil(matcher.start(index), matcher.end(index))
        // Matcher.start returns -1 for a group that did not take part in the match, so such groups
        // come back as null.
        return if (range.first >= 0) {
            val group = (state.matcher as Matcher).group(index)
            MatchGroup(group, range)
        } else
            null
    }

    override fun contains(element: MatchGroup?) = super.contains(element)

    override val size: Int
        get() = (state.matcher as Matcher).groupCount() + 1

    override fun isEmpty() = false

    override fun iterator(): Iterator<MatchGroup?> {
        val t = IterableSequence(0..(size - 1), 1)
        return FlatIterator(MappedSequence(t, IndexMapper(this, 3, ), 1))
    }
}
