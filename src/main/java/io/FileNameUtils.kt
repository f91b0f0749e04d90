package io

import java.io.File

/**
 * Names of files as shown to the user.
 */
object FileNameUtils {
    /** The file name without its last extension: "a/b/plan.efd" gives "plan". */
    @JvmStatic
    fun getBaseName(file: File): String = file.nameWithoutExtension

    /** The name a file is listed under. */
    @JvmStatic
    fun displayName(file: File): String = getBaseName(file)
}
