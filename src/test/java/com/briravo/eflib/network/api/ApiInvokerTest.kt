package com.briravo.eflib.network.api

import android.app.Application
import android.content.Context
import android.os.Looper
import app.login2.LoginReminder
import callback.SucceededListener
import com.briravo.eflib.App
import com.briravo.eflib.R
import com.briravo.eflib.interaction.InteractHandler
import com.briravo.eflib.interaction.exception.EfException
import com.briravo.eflib.interaction.exception.ExcNetwork
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.Deflater
import java.util.zip.Inflater
import com.briravo.eflib.network.api.identified.PackageSync
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Round trips through ApiInvoker against a local stand-in of the API server: the body travels as
 * raw deflate both ways, the session comes back in Set-Cookie.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiInvokerTest {

    private class RecordingHandler(context: Context) : InteractHandler(context) {
        var exception: EfException? = null
        override fun onException(exc: EfException) {
            exception = exc
        }
    }

    private val context = RuntimeEnvironment.getApplication()
    private lateinit var server: HttpServer
    private val requests = mutableListOf<JSONObject>()
    private val cookies = mutableListOf<String?>()
    private var status = 200
    private var reply = JSONObject()
    private val replies = HashMap<String, ByteArray>()

    @Before
    fun setUp() {
        App.instance.init(context, context.packageName, "easygeom", "易几何", 2, 1, 0,
            LoginReminder(context), emptyList(), emptyList())
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/api/") { exchange ->
            val request = JSONObject(String(inflate(exchange.requestBody.readBytes())))
            requests.add(request)
            cookies.add(exchange.requestHeaders.getFirst("Cookie"))
            val body = replies[request.getString("Action")] ?: deflate(reply.toString().toByteArray())
            exchange.responseHeaders.add("Set-Cookie", "EFSESSION=s42; path=/")
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("eflib.website.protocol", "http://")
        System.setProperty("eflib.website.host", "127.0.0.1:" + server.address.port)
    }

    @After
    fun tearDown() {
        server.stop(0)
        System.clearProperty("eflib.website.protocol")
        System.clearProperty("eflib.website.host")
    }

    @Test
    fun prepareStoresSessionAndRandom() {
        reply = JSONObject().put("Code", 200).put("Random", "12345678")
        val handler = RecordingHandler(context)
        val invoker = ApiInvoker.getInstance()
        var succeeded = false
        invoker.prepare(handler, listener { succeeded = true })
        waitFor { succeeded || handler.exception != null }

        assertNull(handler.exception)
        assertEquals("SCPR", requests[0].getString("Action"))
        assertEquals("easygeom", requests[0].getString("Product"))
        assertEquals(App.instance.instanceId, requests[0].getString("Instance"))
        assertEquals("EFSESSION=s42", invoker.getApiData().getString("Session"))
        assertEquals("12345678", invoker.getApiData().getString("Random"))
    }

    @Test
    fun serverCodeBecomesServerException() {
        reply = JSONObject().put("Code", 206)
        val handler = RecordingHandler(context)
        var succeeded = false
        ApiInvoker.getInstance().prepare(handler, listener { succeeded = true })
        waitFor { handler.exception != null }

        assertTrue(!succeeded)
        assertEquals(context.getString(R.string.stringServerUnsupportedVersion),
            handler.exception!!.getMessage(context))
    }

    @Test
    fun httpFailureIsReportedAsNetworkError() {
        status = 500
        val handler = RecordingHandler(context)
        ApiInvoker.getInstance().prepare(handler, listener { })
        waitFor { handler.exception != null }

        assertTrue(handler.exception is ExcNetwork)
    }

    @Test
    fun packageSyncDownloadsRemotePackage() {
        reply = JSONObject().put("Code", 200).put("Random", "12345678")
        replies["TPSR"] = deflate(JSONObject().put("Code", 200)
            .put("Packages", JSONArray().put(JSONArray().put("7").put("other").put("k1").put("Drawing").put(1000L)))
            .toString().toByteArray())
        replies["TPSD"] = "--EasyFoundationsPasswordPacket--k1.egp-\nHELLO----EasyFoundationsPasswordPacket--".toByteArray()
        val folder = File(context.filesDir, "sync").apply { mkdirs() }
        val handler = RecordingHandler(context)
        val invoker = ApiInvoker.getInstance()
        var done = false
        invoker.prepare(handler, listener {
            invoker.request(PackageSync(mutableListOf(), { key -> File(folder, "$key.egp") }), handler, listener { done = true })
        })
        waitFor { done || handler.exception != null }

        assertNull(handler.exception)
        assertEquals(listOf("SCPR", "TPSR", "TPSD"), requests.map { it.getString("Action") })
        assertEquals("EFSESSION=s42", cookies[1])
        assertEquals("k1.egp", requests[2].getJSONArray("Packages").getString(0))
        assertEquals("HELLO", File(folder, "k1.egp").readText())
        val status = invoker.getApiData().getJSONArray("Packages").getJSONArray(0)
        assertEquals(ApiFileSyncInfo.SYNC_DOWNLOAD_SUCCEEDED, status.getInt(7))
    }

    private fun listener(block: () -> Unit) = object : SucceededListener {
        override fun invoke(): Any? = block()
    }

    /** The request thread posts its outcome to the main looper, which the test runs by hand. */
    private fun waitFor(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun deflate(data: ByteArray): ByteArray {
        val deflater = Deflater(9, true)
        deflater.setInput(data)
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
        while (!inflater.finished()) out.write(buffer, 0, inflater.inflate(buffer))
        inflater.end()
        return out.toByteArray()
    }
}
