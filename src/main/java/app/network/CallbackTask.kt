package app.network

import app.geometry.GeometryUtils
import app.geometry.io.GeometryIoUtils
import com.briravo.eflib.interaction.AppLogs
import java.io.IOException

/**
 * Logs an I/O failure of the request and reports it.
 */
class CallbackTask(
    val owner: RequestThread,
    val ioe: IOException
) : Runnable {

    /**
     * Covers failures from writing the body through reading the response, so no response code is
     * available.
     */
    override fun run() {
        GeometryUtils.logError("IOException@ApiThread.run:", this.ioe.message, AppLogs)
        GeometryIoUtils.reportNetworkError(this.owner.interactHandler)
    }
}
