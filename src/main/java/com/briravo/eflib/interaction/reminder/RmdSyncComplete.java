/*
 * Returns the sync-complete reminder from a string resource, narrowing the interface's
 * CharSequence return type to String.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdSyncComplete implements EfReminder {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.rmd_eflib_sync_complete);
        return string;
    }
}
