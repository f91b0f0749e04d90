package app.settings

import callback.ValueCallback
import support.values.EmptyResult

/**
 * Writes an Int into one field of owner chosen by index; any index outside 0..4 writes margin.
 * Every branch then marks the profile as changed.
 */
class IndexedSetter(val owner: AppearanceBundle, val index: Int) : ValueCallback {
    override fun invoke(value: Any?): Any? {
        // value must be an Int; any other type throws ClassCastException.
        val v = value as Int
        when (index) {
            0 -> {
                owner.selectedIndex = v
                owner.profile?.setHasChanges(true)
                return EmptyResult
            }
            1 -> {
                owner.rowCount = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            2 -> {
                owner.columnCount = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            3 -> {
                owner.spacing = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            4 -> {
                owner.padding = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            else -> {
                owner.margin = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
        }
    }
}
