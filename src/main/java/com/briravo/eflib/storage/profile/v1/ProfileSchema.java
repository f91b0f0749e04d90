/*
 * A BinaryContent schema that looks up ProfileBundle objects by Kotlin class, exposes a FileMap
 * and can apply itself to a target object.
 */
package com.briravo.eflib.storage.profile.v1;

import androidx.annotation.Keep;

import com.briravo.eflib.storage.binary.BinaryContent;

import kotlin.reflect.KClass;

@Keep
public interface ProfileSchema extends BinaryContent {
    <T extends ProfileBundle> T getBundle(KClass<T> bundleClass);

    FileMap getFileMap();

    @Override
    String toString();

    boolean apply(Object target);
}
