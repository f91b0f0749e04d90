package app.text

/**
 * The check the command names are built with: a part that holds the needle (a space) is invalid.
 */
object StringChecks {
    /**
     * An empty needle is contained in every text, so this then returns true.
     */
    fun occursIn(needle: CharSequence, text: CharSequence): Boolean = text.contains(needle)
}
