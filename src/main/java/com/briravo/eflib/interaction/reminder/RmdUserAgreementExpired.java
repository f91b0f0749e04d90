/*
 * Returns the reminder that the user agreement has expired, read from a string resource through
 * the supplied Context.
 */
package com.briravo.eflib.interaction.reminder;

import android.content.Context;

import androidx.annotation.Keep;

import com.briravo.eflib.R;

@Keep
public final class RmdUserAgreementExpired implements EfReminder {
    @Override
    public CharSequence getMessage(Context context) {
        String string = context.getString(R.string.rmd_eflib_exp_user_agreement);
        return string;
    }
}
