package geometry.construction

import android.content.Context
import android.content.pm.PackageManager
import app.geometry.tool.SeparatorChars
import app.util.AppUtils
import app.utils.VersionInfoProvider
import com.briravo.easygeom.ui.view.GeometryView
import java.lang.reflect.Method
import java.util.Arrays

/**
 * The fields hold a GeometryView, the command and its token array, or three Methods, depending on
 * the constructor; getToken and buildCommandLine need tokens to be an Array<String>.
 */
class ActionContext {
    var host: Any? = null
    var source: Any? = null
    var tokens: Any? = null

    constructor(geometryView: GeometryView, command: String) {
        host = geometryView
        source = command
        val length = command.length
        // Collapsing separators only shrinks the text, so a buffer of the command's length always
        // fits.
        val trimmed = CharArray(length)
        var trimmedLength = 0
        for (i in 0 until length) {
            val char = command[i]
            // Only the first five entries of SeparatorChars.chars count as separators, and
            // binarySearch needs those five sorted ascending.
            if (Arrays.binarySearch(SeparatorChars.chars, 0, 5, char) > -1) {
                // A run of separators becomes a single space.
                if (trimmed[trimmedLength - 1] != ' ') {
                    trimmed[trimmedLength++] = ' '
                }
            } else {
                trimmed[trimmedLength++] = char
            }
        }
        val noRedundantArray = trimmed.copyOfRange(0, trimmedLength)
        val list: MutableList<String> = ArrayList()
        var cursor1 = 0
        // Each outer pass builds one token. For example, "A B, C D" gives "A", "B, C" and "D".
        while (cursor1 < noRedundantArray.size) {
            val builder = StringBuilder()
            while (cursor1 < noRedundantArray.size) {
                // A space at index 0 or at the end never splits, so a trailing space stays in the
                // last token; "A B " gives "A" and "B ".
                val cursor2 = cursor1 + 1
                val char1 = noRedundantArray[cursor1]
                // Splits at a space unless a comma is next to it.
                if (char1 == ' ' &&
                    cursor2 > 1 &&
                    noRedundantArray[cursor1 - 1] != ',' &&
                    cursor2 < noRedundantArray.size &&
                    noRedundantArray[cursor2] != ','
                ) {
                    // The splitting space is skipped, not appended to either token.
                    cursor1 = cursor2
                    break
                }
                builder.append(char1)
                cursor1 = cursor2
            }
            val expression = builder.toString()
            list.add(expression)
        }
        tokens = list.toTypedArray()
    }

    constructor(context: Method, self: Method, result: Method) {
        this.host = context
        this.source = self
        this.tokens = result
    }

    constructor()

    /**
     * An out-of-range index yields "" instead of throwing.
     */
    fun getToken(index: Int): String {
        return if (index > -1 && index < (tokens as Array<String>).size) {
            (tokens as Array<String>)[index]
        } else {
            ""
        }
    }

    /**
     * tokenCount must not exceed the number of tokens. Every token is followed by a space and args
     * are joined by " | "; tokens ["move", "A"] with args ["x", "y"] give "move A x | y".
     */
    fun buildCommandLine(tokenCount: Int, args: List<String>): String {
        val builder = StringBuilder()
        for (i in 0 until tokenCount) {
            builder.append((tokens as Array<String>)[i])
            builder.append(' ')
        }
        if (args.isNotEmpty()) for (i in args.indices) {
            if (i > 0) builder.append(" | ")
            builder.append(args[i])
        }
        return builder.toString()
    }

    fun getVersionInfo(): Map<String, Any?> {
        val context = host as Context
        var map = (source as VersionInfoProvider).loadVersionInfo()
        if (null == map) {
            map = HashMap(4)
        }
        // Falls back when no name key ("app_version" or "version_name") is present, or
        // "version_code" or "update_version_code" is missing.
        if (map.isEmpty() ||
            ((!map.containsKey("app_version") && !map.containsKey("version_name")) ||
                    !map.containsKey("version_code") ||
                    !map.containsKey("update_version_code"))
        ) {
            try {
                val info = context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_META_DATA
                )
                map["version_name"] = info.versionName
                map["version_code"] = info.versionCode
                // An existing update_version_code is kept; otherwise the UPDATE_VERSION_CODE
                // meta-data is used, then version_code.
                if (null == map["update_version_code"]) {
                    val metaData = info.applicationInfo.metaData
                    val versionCode = metaData?.get("UPDATE_VERSION_CODE")
                    map["update_version_code"] = versionCode ?: map["version_code"]
                }
            } catch (e: Throwable) {
                // If the package lookup throws, VERSION_NAME and VERSION_CODE are read from the
                // BuildConfig class by reflection.
                val loadedClass = AppUtils.getBuildConfigClass(context)
                // The Field is cached in AppUtils and looked up only while the cache is null.
                if (null == AppUtils.reflectField && null != loadedClass) {
                    try {
                        AppUtils.reflectField = loadedClass.getDeclaredField("VERSION_NAME")
                    } catch (_: NoSuchFieldException) {
                    }
                }
                // A missing or unreadable field leaves the name as "" and the code as -1.
                var versionName: String? = ""
                val nameField = AppUtils.reflectField
                if (nameField != null) {
                    versionName = try {
                        nameField.get(null) as String?
                    } catch (_: Throwable) {
                        ""
                    }
                }
                map["version_name"] = versionName
                val loadedClass2 = AppUtils.getBuildConfigClass(context)
                if (null == AppUtils.secondReflectField && null != loadedClass2) {
                    try {
                        AppUtils.secondReflectField = loadedClass2.getDeclaredField("VERSION_CODE")
                    } catch (_: NoSuchFieldException) {
                    }
                }
                var versionCode: Int = -1
                val versionField = AppUtils.secondReflectField
                if (versionField != null) {
                    versionCode = try {
                        versionField.get(null) as Int
                    } catch (_: Throwable) {
                        -1
                    }
                }
                map["version_code"] = versionCode
                if (null == map["update_version_code"]) {
                    map["update_version_code"] = map["version_code"]
                }
            }
        }
        return map
    }
}
