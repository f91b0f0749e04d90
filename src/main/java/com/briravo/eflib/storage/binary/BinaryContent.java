/*
 * Lets an object read itself from a BinaryReader and write itself to a BinaryWriter, where either
 * step may throw IOException.
 */
package com.briravo.eflib.storage.binary;

import androidx.annotation.Keep;

import java.io.IOException;

@Keep
public interface BinaryContent {
    void read(BinaryReader reader) throws IOException;

    void write(BinaryWriter writer) throws IOException;
}
