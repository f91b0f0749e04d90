/*
 * Splits a geometry command into tokens and keeps them together with the GeometryView they target.
 * The main constructor collapses each run of separators to one space. It then splits at spaces,
 * except where a comma touches the space, and stores the pieces as a String array in tokens, which
 * argAt and suggest read. The Method constructor stores its three arguments in the same untyped
 * fields instead.
 */
package geometry.construction

import app.geometry.tool.SeparatorChars
import com.briravo.easygeom.ui.view.GeometryView
import java.lang.reflect.Method
import java.util.Arrays

class ActionContext {
    var host: Any? = null
    var owner: Any? = null
    var tokens: Any? = null
    val geometryView get() = host as GeometryView
    val view get() = host

    constructor(geometryView: GeometryView, command: String) {
        host = geometryView
        owner = command
        val length = command.length
        val trimmed = CharArray(length)
        var trimmedLength = 0
        for (i in 0 until length) {
            val char = command[i]
            // The binary search covers only the first five entries of SeparatorChars.chars, so
            // those five must stay sorted to be found.
            if (Arrays.binarySearch(SeparatorChars.chars, 0, 5, char) > -1) {
                // A run of separators becomes a single space.
                if (trimmedLength == 0 || trimmed[trimmedLength - 1] != ' ') {
                    trimmed[trimmedLength++] = ' '
                }
            } else {
                trimmed[trimmedLength++] = char
            }
        }
        val noRedundantArray = trimmed.copyOfRange(0, trimmedLength)
        val list: MutableList<String> = ArrayList()
        var cursor1 = 0
        while (cursor1 < noRedundantArray.size) {
            val builder = StringBuilder()
            while (cursor1 < noRedundantArray.size) {
                val cursor2 = cursor1 + 1
                val char1 = noRedundantArray[cursor1]
                // Splits at a space unless a comma is next to it.
                if (char1 == ' ' &&
                    cursor2 > 1 &&
                    noRedundantArray[cursor1 - 1] != ',' &&
                    cursor2 < noRedundantArray.size &&
                    noRedundantArray[cursor2] != ','
                ) {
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
        this.owner = self
        this.tokens = result
    }

    constructor()

    fun argAt(index: Int): String {
        // Any out-of-range index, negative ones included, yields an empty string instead of
        // throwing.
        return if (index > -1 && index < (tokens as Array<String>).size) {
            (tokens as Array<String>)[index]
        } else {
            ""
        }
    }

    /**
     * Joins the first tokenCount tokens, each followed by a space, then the args separated by " |
     * ". For example, tokens [line, A] with count 1 and args [B, C] give "line B | C". A
     * tokenCount larger than the number of tokens throws.
     */
    fun suggest(tokenCount: Int, args: List<String>): String {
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
}
