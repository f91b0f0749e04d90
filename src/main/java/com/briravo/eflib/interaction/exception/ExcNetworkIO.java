package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class ExcNetworkIO implements EfException {
    /**
     * Reading or writing the data of a network transfer failed.
     */
    @Override
    public String getMessage(Context context) {
        // The text comes from a string resource, so it follows the device language.
        String string = context.getString(R.string.ef_network_io_exception);
        return string;
    }
}
