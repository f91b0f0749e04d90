package connections

import com.briravo.eflib.network.EfWebsite
import java.net.HttpURLConnection
import java.net.URL

/**
 * Opens a POST connection to the API endpoint; the body is the deflated request JSON. A non-empty
 * session (the name=value part of the server's Set-Cookie) is sent back as the cookie.
 */
fun openConnection(session: String): HttpURLConnection {
    val connection = URL(EfWebsite().urlApi).openConnection() as HttpURLConnection
    connection.requestMethod = "POST"
    connection.doInput = true
    connection.doOutput = true
    connection.useCaches = false
    connection.setRequestProperty("Content-Type", "application/octet-stream")
    if (session.isNotEmpty()) {
        connection.setRequestProperty("Cookie", session)
    }
    return connection
}

/**
 * Same endpoint as [openConnection], for the multipart body of package files.
 */
fun openUploadConnection(session: String): HttpURLConnection {
    val connection = openConnection(session)
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=EasyFoundationsPasswordPacket")
    return connection
}
