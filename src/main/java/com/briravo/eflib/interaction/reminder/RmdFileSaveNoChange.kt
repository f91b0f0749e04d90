/*
 * Reminder whose getMessage ignores the context and returns an empty CharSequence.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep

@Keep
internal class RmdFileSaveNoChange : EfReminder {

    override fun getMessage(context: Context): CharSequence =
        ""
}
