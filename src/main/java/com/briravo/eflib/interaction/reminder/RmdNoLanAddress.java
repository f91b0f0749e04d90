/*
 * Returns the no-LAN-address reminder from a string resource, narrowing the interface's
 * CharSequence return type to String.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdNoLanAddress implements EfReminder {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.rmd_eflib_no_lan_address);
        return string;
    }
}
