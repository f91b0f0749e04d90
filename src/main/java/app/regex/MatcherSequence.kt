/*
 * Describes one split-style scan; every iterator() call starts a fresh MatchIterator, so the
 * sequence can be walked again.
 */
package app.regex

import callback.BiCallback
import support.values.DropDownItem

class MatcherSequence(
    val input: String,
    val startIndex: Int,
    val limit: Int,
    val nextMatcher: BiCallback<String, Int, DropDownItem<*, *>?>
) : Sequence<IntRange> {

    override fun iterator(): Iterator<IntRange> = MatchIterator(this)

}
