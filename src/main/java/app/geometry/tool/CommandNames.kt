package app.geometry.tool

import app.text.StringChecks

/**
 * Joins the verb and the words of a command with spaces, as the tools' commandName builders do;
 * an empty word or one holding a space gives an empty command.
 */
private fun command(verb: String, words: Array<out String>): String {
    // For example, paint("color", "red") gives "paint color red". With no words the verb alone
    // comes back, and the verb itself is never checked.
    val builder = StringBuilder(verb)
    for (word in words) {
        if (word.isEmpty() || StringChecks.occursIn(" ", word)) return ""
        builder.append(' ')
        builder.append(word)
    }
    return builder.toString()
}

fun assemble(vararg words: String): String = command("assemble", words)

fun paint(vararg words: String): String = command("paint", words)

fun element(vararg words: String): String = command("element", words)
