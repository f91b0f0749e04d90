/*
 * Walks an input string and yields the ranges between successive matches, split-style, ending with
 * the remainder after the last match. hasNext and next share nextState, so computeNext runs once
 * per element; searchIndex is where the current segment starts, and nextStart is where the next
 * search begins, with -1 after the final range.
 */
package app.regex

import app.util.AppUtils
import support.values.DropDownItem

class MatchIterator(val sequence: MatcherSequence) : Iterator<IntRange> {

    var currentRange: IntRange? = null

    var matchCount = 0

    // -1: next range not computed yet, 0: no more ranges, 1: currentRange is ready
    var nextState = -1

    var searchIndex = AppUtils.coerceInRange(sequence.startIndex, 0, sequence.input.length)

    var nextStart = searchIndex

    fun computeNext() {
        if (nextStart < 0) {
            nextState = 0
            currentRange = null
        } else {
            val limit = sequence.limit
            val input = sequence.input
            // The pre-increment counts ranges, so with limit 2 the first call searches and the
            // second returns the whole remainder; a limit of 0 or less never stops early.
            if (limit > 0 && ++matchCount >= limit || nextStart > input.length) {
                currentRange = searchIndex..input.lastIndex
                nextStart = -1
            } else {
                val match = sequence.nextMatcher.invoke(input, nextStart) as DropDownItem<Int, Int>?
                if (match == null) {
                    currentRange = searchIndex..input.lastIndex
                    nextStart = -1
                } else {
                    val index = match.first
                    val count = match.second
                    currentRange = AppUtils.rangeUntil(searchIndex, index)
                    searchIndex = index + count
                    // A zero-length match moves the next search one past it, so the same empty
                    // match is not found again; e.g. match (3, 0) gives searchIndex 3 and
                    // nextStart 4.
                    nextStart = searchIndex + if (count == 0) 1 else 0
                }
            }
            nextState = 1
        }
    }

    override fun hasNext(): Boolean {
        if (nextState == -1) {
            computeNext()
        }
        return nextState == 1
    }

    override fun next(): IntRange {
        if (nextState == -1) {
            computeNext()
        }
        if (nextState == 0) {
            throw NoSuchElementException()
        }
        val range = currentRange as IntRange
        currentRange = null
        nextState = -1
        return range
    }
}
