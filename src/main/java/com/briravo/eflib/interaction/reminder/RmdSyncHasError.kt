/*
 * Reminder that fills the sync-error string resource with two positional counts: upload failures
 * first, download failures second.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R

@Keep
class RmdSyncHasError(
    private val countUploadFailed: Int,
    private val countDownloadFailed: Int
) : EfReminder {

    override fun getMessage(context: Context): String =
        context.getString(R.string.stringRmdSyncHasError, countUploadFailed, countDownloadFailed)
}
