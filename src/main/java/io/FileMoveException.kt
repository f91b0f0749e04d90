package io

import java.io.File
import java.io.IOException

/**
 * Exception whose message names a source file, an optional other file and an optional reason.
 */
public open class FileMoveException : IOException {
    /**
     * Builds the message as "source -> target: reason", leaving out the parts that are `null`.
     */
    public constructor(source: File, target: File?, reason: String?) : super("$source" + (if (target != null) " -> $target" else "") + (if (reason != null) ": $reason" else ""))
    /**
     * Takes a ready-made message when there are no files to name.
     */
    public constructor(message: String) : super(message)
}
