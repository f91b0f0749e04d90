/*
 * Returns reminder text for this event from the general save-succeeded string resource, read
 * through the supplied Context.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdMemberDataImportSucceeded implements EfReminder {
    @Override
    public CharSequence getMessage(Context context) {
        String string = context.getString(R.string.rmd_eflib_save_succeeded);
        return string;
    }
}
