/*
 * Supplies the display text for an I/O error by reading its string resource through the given
 * Context.
 */
package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class ExcIO implements EfException {
    @Override
    public String getMessage(Context context) {
        String string = context.getString(R.string.ef_io_exception);
        return string;
    }
}
