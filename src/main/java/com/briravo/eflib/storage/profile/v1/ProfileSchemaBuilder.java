/*
 * Builds a ProfileSchema from a ProfilePackage, with an overload that also takes a name string.
 */
package com.briravo.eflib.storage.profile.v1;

import androidx.annotation.Keep;

@Keep
public interface ProfileSchemaBuilder {
    ProfileSchema build(ProfilePackage profilePackage);

    ProfileSchema build(ProfilePackage profilePackage, String name);
}
