package com.briravo.eflib.network.api

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.briravo.eflib.App
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.zip.Deflater
import java.util.zip.Inflater
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A local stand-in of the app's API server for tests: bodies travel as raw deflate both ways;
 * replies are set per action code; a body that is no deflated JSON (the multipart file upload)
 * is recorded under the action "UPLOAD". The app reaches it through eflib.website.protocol/host.
 */
class LocalApiServer : AutoCloseable {

    /** Every request as received, in order; an upload as {"Action":"UPLOAD","Body":text}. */
    val requests: MutableList<JSONObject> = java.util.Collections.synchronizedList(ArrayList())
    val replies = HashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    init {
        server.createContext("/api/") { exchange ->
            val raw = exchange.requestBody.readBytes()
            val request = try {
                JSONObject(String(inflate(raw)))
            } catch (e: Exception) {
                JSONObject().put("Action", "UPLOAD").put("Body", String(raw))
            }
            requests.add(request)
            val body = replies[request.getString("Action")] ?: json(JSONObject().put("Code", 200))
            exchange.responseHeaders.add("Set-Cookie", "EFSESSION=s42; path=/")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("eflib.website.protocol", "http://")
        System.setProperty("eflib.website.host", "127.0.0.1:" + server.address.port)
        reply("SCPR", JSONObject().put("Code", 200).put("Random", RANDOM))
        online()
    }

    fun reply(action: String, body: JSONObject) {
        replies[action] = json(body)
    }

    fun actions(): List<String> = synchronized(requests) { requests.map { it.getString("Action") } }

    override fun close() {
        server.stop(0)
        System.clearProperty("eflib.website.protocol")
        System.clearProperty("eflib.website.host")
    }

    companion object {
        const val RANDOM = "12345678901234567890123456789012"
        const val TOKEN = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef"

        /** Gives the active network the internet capability, which Networks.hasConnection looks for. */
        fun online() {
            val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
            val capabilities = ShadowNetworkCapabilities.newInstance()
            shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
        }

        /** Logs member M100 in with tokens valid for an hour, as a mail login reply would. */
        fun loginMember(member: String = "M100") {
            val now = System.currentTimeMillis() / 1000
            App.instance.memberLogin(JSONObject().put("Member", member).put("NickName", "Alice")
                .put("Mail", "alice@example.com").put("Access", TOKEN).put("Refresh", TOKEN)
                .put("Expire", now + 3600).put("Abandon", now + 7200))
        }

        /** The request thread posts its outcome to the main looper, which the test runs by hand. */
        fun waitFor(done: () -> Boolean) {
            val deadline = System.currentTimeMillis() + 10_000
            while (!done() && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            shadowOf(Looper.getMainLooper()).idle()
        }

        fun json(body: JSONObject): ByteArray {
            val deflater = Deflater(9, true)
            deflater.setInput(body.toString().toByteArray())
            deflater.finish()
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(256)
            while (!deflater.finished()) out.write(buffer, 0, deflater.deflate(buffer))
            deflater.end()
            return out.toByteArray()
        }

        private fun inflate(data: ByteArray): ByteArray {
            val inflater = Inflater(true)
            inflater.setInput(data)
            val out = ByteArrayOutputStream()
            val buffer = ByteArray(256)
            while (!inflater.finished()) {
                val n = inflater.inflate(buffer)
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) throw IllegalStateException("not deflate")
                out.write(buffer, 0, n)
            }
            inflater.end()
            return out.toByteArray()
        }
    }
}
