package app.util

/**
 * The one empty list handed out where an element depends on nothing.
 */
object EmptyLists {
    val EMPTY: List<Nothing> = emptyList()

    /**
     * This is the same instance as EMPTY, so identity checks against either hold.
     */
    val list: List<Nothing> = EMPTY
}
