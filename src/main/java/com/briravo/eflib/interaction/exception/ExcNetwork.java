/*
 * Supplies the display text for a network error by reading its string resource through the given
 * Context on each call.
 */
package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class ExcNetwork implements EfException {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.ef_network_exception);
        return string;
    }
}
