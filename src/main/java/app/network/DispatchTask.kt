package app.network

import app.geometry.io.GeometryIoUtils
import com.briravo.eflib.interaction.AppLogs

/**
 * Logs a non-OK HTTP response code and reports the failure.
 */
class DispatchTask(
    val code: Int,
    val owner: RequestThread
) : Runnable {

    /**
     * Posted to the main thread; any code other than 200, redirects included, is treated as
     * failure.
     */
    override fun run() {
        AppLogs.error(
            "HttpException@ApiThread.run:ResponseCode=" + this.code
        )
        GeometryIoUtils.reportNetworkError(this.owner.interactHandler)
    }
}
