/*
 * Error types implement this to produce their display text from a Context.
 */
package com.briravo.eflib.interaction.exception;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface EfException {
    String getMessage(Context context);
}
