/*
 * Describes a package that can be loaded and saved, with a hasChanges flag read and set through a
 * getter and a setter.
 */
package com.briravo.eflib.storage.binary;

import androidx.annotation.Keep;

@Keep
public interface BinaryPackage {
    boolean getHasChanges();

    void load();

    void save();

    void setHasChanges(boolean hasChanges);
}
