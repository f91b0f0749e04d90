/*
 * Reminder that fills the file-load success string resource with the stored file name as its
 * format argument.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R

@Keep
internal class RmdFileLoadSucceeded(
    private val fileName: String
) : EfReminder {

    override fun getMessage(context: Context): CharSequence =
        context.getString(R.string.stringRmdFileLoadSucceeded, fileName)
}
