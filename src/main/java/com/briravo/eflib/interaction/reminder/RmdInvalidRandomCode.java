/*
 * Returns its reminder text by reading the network-exception string resource, the same one
 * ExcNetwork reads, through the Context.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdInvalidRandomCode implements EfReminder {
    @Override
    public CharSequence getMessage(Context context) {
        String string = context.getString(R.string.ef_network_exception);
        return string;
    }
}
