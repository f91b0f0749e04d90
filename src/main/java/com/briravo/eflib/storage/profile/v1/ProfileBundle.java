/*
 * A BinaryContent that, besides binary read and write, can apply itself to an arbitrary target
 * object and return a boolean.
 */
package com.briravo.eflib.storage.profile.v1;

import androidx.annotation.Keep;

import com.briravo.eflib.storage.binary.BinaryContent;

@Keep
public interface ProfileBundle extends BinaryContent {
    boolean apply(Object target);
}
