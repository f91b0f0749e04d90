package com.briravo.eflib.ui

import android.app.Activity
import android.content.Intent
import androidx.annotation.Keep
import com.briravo.eflib.common.FlagSet
import com.briravo.eflib.ui.activity.UnlockActivity

/**
 * Each property is one distinct bit, so flags change independently. AGREEMENT_REFUSED sits at bit
 * 23, leaving bits 5 to 22 unused.
 */
@Keep
class UiFlags(supplier: () -> Int, consumer: (Int) -> Unit) : FlagSet(supplier, consumer) {
    companion object {
        private const val NAVIGATE_TOP    = 1 shl 0
        private const val NAVIGATE_UP     = 1 shl 1
        private const val LOCK_TRIGGER    = 1 shl 2
        private const val LOCK_UI         = 1 shl 3
        private const val RECREATE_NEEDED = 1 shl 4

        private const val AGREEMENT_REFUSED = 1 shl 23
    }


    var agreementRefused: Boolean
        get() = hasFlag(AGREEMENT_REFUSED)
        set(value) { setFlag(AGREEMENT_REFUSED, value) }

    var lockTrigger: Boolean
        get() = hasFlag(LOCK_TRIGGER)
        set(value) { setFlag(LOCK_TRIGGER, value) }

    var lockUi: Boolean
        get() = hasFlag(LOCK_UI)
        set(value) { setFlag(LOCK_UI, value) }

    var navigateTop: Boolean
        get() = hasFlag(NAVIGATE_TOP)
        set(value) { setFlag(NAVIGATE_TOP, value) }

    var navigateUp: Boolean
        get() = hasFlag(NAVIGATE_UP)
        set(value) { setFlag(NAVIGATE_UP, value) }

    var recreateNeeded: Boolean
        get() = hasFlag(RECREATE_NEEDED)
        set(value) { setFlag(RECREATE_NEEDED, value) }

    /** The main or painter screen started again: the trigger still raised means the app was in the background. */
    fun lockOnRestart() {
        // lockUi stays raised until something clears it, such as UnlockActivity when the unlock
        // method is 0.
        if (lockTrigger) lockUi = true
    }

    /** The main or painter screen starts: the trigger is cleared, and while the UI is locked UnlockActivity asks. */
    fun unlockOnStart(activity: Activity) {
        lockTrigger = false
        if (lockUi) activity.startActivity(Intent(activity, UnlockActivity::class.java))
    }
}
