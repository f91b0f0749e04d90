/*
 * Returns the reminder that the entered PIN did not match, read from a string resource through the
 * Context.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdUnlockPinMismatch implements EfReminder {
    @Override
    public CharSequence getMessage(Context context) {
        String string = context.getString(R.string.unlock_action_mismatch_pin);
        return string;
    }
}
