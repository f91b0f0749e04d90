/*
 * Reminder that wraps a ready-made CharSequence and returns that same object, ignoring the
 * context.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep

@Keep
internal class RmdString(
    private val string: CharSequence
) : EfReminder {

    override fun getMessage(context: Context): CharSequence =
        string
}
