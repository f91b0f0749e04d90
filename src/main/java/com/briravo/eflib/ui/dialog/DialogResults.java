/*
 * Holds int codes for how a dialog ended: NOT_SET 0, CANCELLED 1, IGNORED 2, CONFIRMED 3. Unlike
 * DialogButtons, these codes run in sequence and are not single bits.
 */
package com.briravo.eflib.ui.dialog;

import androidx.annotation.Keep;

@Keep
public final class DialogResults {
    public static final int CANCELLED = 1;
    public static final int CONFIRMED = 3;
    public static final int IGNORED = 2;
    public static final int NOT_SET = 0;
    public static final DialogResults INSTANCE = new DialogResults();

    private DialogResults() {
    }
}
