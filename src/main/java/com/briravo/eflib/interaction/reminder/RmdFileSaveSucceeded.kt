/*
 * Reminder that fills the file-save success string resource with the stored file name, resolved
 * against the caller's context.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R

@Keep
internal class RmdFileSaveSucceeded(
    private val fileName: String
) : EfReminder {

    override fun getMessage(context: Context): CharSequence =
        context.getString(R.string.stringRmdFileSaveSucceeded, fileName)
}
