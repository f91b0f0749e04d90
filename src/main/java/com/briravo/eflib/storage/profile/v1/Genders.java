/*
 * Holds int codes for gender: UNKNOWN 0, MALE 1, FEMALE 2; the private constructor makes INSTANCE
 * the only object of this class.
 */
package com.briravo.eflib.storage.profile.v1;

import androidx.annotation.Keep;

@Keep
public final class Genders {
    public static final int FEMALE = 2;
    public static final int MALE = 1;
    public static final int UNKNOWN = 0;
    public static final Genders INSTANCE = new Genders();

    private Genders() {
    }
}
