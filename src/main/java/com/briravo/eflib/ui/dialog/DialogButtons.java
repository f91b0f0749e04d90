/*
 * Holds int codes for dialog buttons: CANCEL 1, IGNORE 2, CONFIRM 4. Each code is a distinct
 * single bit, so codes can be combined with bitwise OR without clashing.
 */
package com.briravo.eflib.ui.dialog;

import androidx.annotation.Keep;

@Keep
public final class DialogButtons {
    public static final int CANCEL = 1;
    public static final int CONFIRM = 4;
    public static final int IGNORE = 2;
    public static final DialogButtons INSTANCE = new DialogButtons();

    private DialogButtons() {
    }
}
