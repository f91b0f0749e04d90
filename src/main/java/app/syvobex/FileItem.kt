package app.syvobex

/**
 * One legacy drawing listed by the converter: its shown title, absolute path, whether it lies in
 * the templates folder, and whether its path was in the stored favourite set. status is 0 until a
 * conversion run, then 1 when the file was converted and 2 when it failed; the adapter shows it as
 * the row's icon type.
 */
class FileItem(
    val title: String,
    val path: String,
    val template: Boolean,
    val favorite: Boolean
) {
    /**
     * Every item starts at 0, and only a conversion run moves it to 1 or 2.
     */
    var status = 0

    // The names the adapter reads the same fields under.
    val type: Int get() = status
    /**
     * These read through to the fields on every call and are never stored.
     */
    val isTemplate: Boolean get() = template
}

/** The converter reads the adapter's items under this name. */
typealias ConvertItem = FileItem
