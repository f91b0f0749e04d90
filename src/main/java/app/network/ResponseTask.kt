package app.network

/**
 * Hands the session cookie and the response body to the request's callback.
 */
class ResponseTask(
    val owner: RequestThread,
    val session: String,
    val body: ByteArray,
) : Runnable {

    /**
     * Runs on the main thread, so the callback may touch UI state directly.
     */
    override fun run() {
        this.owner.callback(this.session, this.body)
    }
}
