/*
 * Pairs the text captured by one group with the index range it spans.
 */
package app.regex

data class MatchGroup(
    val value: String,
    val range: IntRange
) {

}
