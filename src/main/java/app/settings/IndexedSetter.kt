/*
 * Lets generic callback code write an AppearanceBundle setting by position: each IndexedSetter is
 * bound to one bundle and one fixed index, and every invoke stores the value, flags the profile
 * and returns EmptyResult.
 */
package app.settings

import callback.ValueCallback
import support.values.EmptyResult

/**
 * Writes an Int into one field of owner chosen by index; any index outside 0..4 writes runtimeAccuracy.
 * Every branch then marks the profile as changed.
 */
class IndexedSetter(val owner: AppearanceBundle, val index: Int) : ValueCallback {
    override fun invoke(value: Any?): Any? {
        // Anything other than a non-null Int makes this cast throw before any field changes.
        val v = value as Int
        when (index) {
            0 -> {
                owner.selectedIndex = v
                // Only selectedIndex lacks a marking setter, so this call is what flags the
                // change; in the other branches the property setter has already marked it.
                owner.profile?.setHasChanges(true)
                return EmptyResult
            }
            1 -> {
                owner.areaAccuracy = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            2 -> {
                owner.lengthAccuracy = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            3 -> {
                owner.angleAccuracy = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            4 -> {
                owner.areaExpAccuracy = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
            else -> {
                owner.runtimeAccuracy = v
                owner.profile?.setHasChanges(true)
                return (EmptyResult)
            }
        }
    }
}
