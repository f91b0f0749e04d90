package app.geometry.tool

/** Characters that separate the words of a painter command, sorted ascending. */
object SeparatorChars {
    /**
     * The last entry is the ideographic space. New entries must keep the ascending order.
     */
    @JvmField
    val chars = charArrayOf('\t', '\n', '\r', ' ', '\u3000')
}
