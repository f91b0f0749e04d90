/*
 * Supplies the display text for a data-format error by reading a string resource through the given
 * Context on each call.
 */
package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class ExcDataFormat implements EfException {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.ef_data_format_exception);
        return string;
    }
}
