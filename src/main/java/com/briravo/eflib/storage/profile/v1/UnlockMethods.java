/*
 * Holds int codes for the unlock method: OFF 0, PIN 1, PATTERN 2, BIOMETRIC 3; the private
 * constructor makes INSTANCE the only object of this class.
 */
package com.briravo.eflib.storage.profile.v1;

import androidx.annotation.Keep;

@Keep
public final class UnlockMethods {
    public static final int BIOMETRIC = 3;
    public static final int OFF = 0;
    public static final int PATTERN = 2;
    public static final int PIN = 1;
    public static final UnlockMethods INSTANCE = new UnlockMethods();

    private UnlockMethods() {
    }
}
