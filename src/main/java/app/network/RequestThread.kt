/*
 * Writes the request body on this background thread and sends the outcome to the main looper as
 * one of three tasks. On HTTP 200, the full response body and the session cookie go to
 * ResponseTask, which calls the callback. Any other status goes to DispatchTask. An IOException
 * goes to CallbackTask, which reports the error through interactHandler.
 */
package app.network

import android.os.Handler
import android.os.Looper
import com.briravo.eflib.interaction.InteractHandler
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.HttpURLConnection

/**
 * Sends the request body over the connection and posts the outcome to the main thread.
 */
class RequestThread constructor(
    val connection: HttpURLConnection,
    val requestData: ByteArray,
    val callback: (String, ByteArray) -> Any,
    val interactHandler: InteractHandler,
) : Thread() {

    /**
     * Bound to the main looper, so every posted task runs on the main thread.
     */
    val mainHandler = Handler(Looper.getMainLooper())

    override fun run() {
        // With empty data nothing is sent or posted, so neither the callback nor an error report
        // runs.
        if (this.requestData.isEmpty()) {
            this.connection.disconnect()
            return
        }
        try {
            val os = this.connection.outputStream
            os.write(this.requestData)
            os.flush()
            os.close()
            val code = this.connection.responseCode
            if (HttpURLConnection.HTTP_OK == code) {
                val session = connection.getHeaderField("Set-Cookie")
                // For example, "id=5; Path=/" gives index 4 and abstract "id=5", and a missing
                // header gives "".
                val index = session?.indexOf(";") ?: -1
                // Keep only the name=value part of the cookie
                val abstract = session?.let { if (index < 0) it else it.substring(0, index) } ?: ""
                val stream = this.connection.inputStream
                val bos = ByteArrayOutputStream()
                val tmp = ByteArray(256)
                var n: Int
                // Copies in 256-byte chunks until read returns -1.
                while (stream.read(tmp).also { n = it } != -1) {
                    bos.write(tmp, 0, n)
                }
                val body = bos.toByteArray()
                bos.close()
                stream.close()
                this.connection.disconnect()
                this.mainHandler.post(
                    ResponseTask(this, abstract, body)
                )
            } else {
                this.connection.disconnect()
                this.mainHandler.post(
                    DispatchTask(code, this)
                )
            }
        } catch (ioe: IOException) {
            this.connection.disconnect()
            this.mainHandler.post(
                CallbackTask(this, ioe)
            )
        }
    }
}
