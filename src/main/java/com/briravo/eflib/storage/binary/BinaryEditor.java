/*
 * Pairs getEditCopy, which returns a T to edit, with apply, which returns a boolean.
 */
package com.briravo.eflib.storage.binary;

import androidx.annotation.Keep;

@Keep
public interface BinaryEditor<T> {
    T getEditCopy();

    boolean apply();
}
