package app.collections

import java.util.function.Predicate

/**
 * Removal filter for map entries: each entry is handed to the callback, and the entry is removed
 * when the callback answers true. The callers' only kind is 1, the converter's clean-up of values
 * that no slot was bound to after loading.
 */
class EntryFilter(val callback: (Any?) -> Any?, val kind: Int) : Predicate<Any?> {
    /**
     * Only a Boolean true removes the entry; null or any other result keeps it.
     */
    override fun test(entry: Any?): Boolean = callback(entry) == true
}
