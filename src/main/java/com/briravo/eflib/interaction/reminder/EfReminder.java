/*
 * Reminder types implement this to produce their display text from a Context.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

@Keep
public interface EfReminder {
    CharSequence getMessage(Context context);
}
