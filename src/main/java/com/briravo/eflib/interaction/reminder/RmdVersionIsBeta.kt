/*
 * Reminder that formats the beta-version string resource with the stored version name for the
 * given context.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R

@Keep
internal class RmdVersionIsBeta(
    private val versionName: String
) : EfReminder {

    override fun getMessage(context: Context): String =
        context.getString(R.string.stringRmdVersionIsBeta, versionName)
}
