package app.errors

import com.briravo.eflib.interaction.AppLogs
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.ExcIO

/**
 * Logs an I/O failure of an API call (prefix names the place, message is the exception's) and
 * shows it to the user.
 */
object ErrorReporter {
    fun report(prefix: String, message: String?, logs: AppLogs, interactHandler: InteractHandler) {
        // message may be null; the concatenation then logs the prefix followed by "null".
        logs.error(prefix + message)
        // A fresh ExcIO is passed to the handler, not the exception the message came from.
        interactHandler.onException(ExcIO())
    }
}
