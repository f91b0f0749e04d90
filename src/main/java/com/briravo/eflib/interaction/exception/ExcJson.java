/*
 * Supplies display text for this error by returning the same data-format string resource that
 * ExcDataFormat reads through the Context.
 */
package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class ExcJson implements EfException {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.ef_data_format_exception);
        return string;
    }
}
