/*
 * Reminder that formats the picture-save success string resource with the stored picture name,
 * resolved against whichever context the caller passes.
 */
package com.briravo.eflib.interaction.reminder

import android.content.Context
import androidx.annotation.Keep
import com.briravo.eflib.R

@Keep
internal class RmdFileSavePictureSucceeded(
    private val pictureName: String
) : EfReminder {

    override fun getMessage(context: Context): CharSequence =
        context.getString(R.string.stringRmdFileSavePictureSucceeded, pictureName)
}
