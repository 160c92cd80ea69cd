// Stand-in for the SDK's platform server: a plain HTTP server on this machine's loopback, started by tests and the example.
package com.galvivo.server

import com.galvivo.protocol.UrlManager
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetAddress
import java.net.InetSocketAddress

/**
 * Each request is a POST of a JSON object to `/<api>`; the answer is the first non-null one of the
 * answer objects ([PushApis], [PromotionApis], [AuthApis], [SocialApis]), else 404. A body
 * that is no JSON object gets 400. A picture or page address gets its file ([PromotionApis.file]).
 */
object PlatformServer {

    /** One request as it arrived: its API, body and `Authorization` header. */
    class Received(val api: String, val body: JSONObject, val authorization: String?)

    private var server: HttpServer? = null
    private val log = mutableListOf<Received>()

    /** The requests received since [start], oldest first. */
    val received: List<Received> get() = synchronized(log) { log.toList() }

    /** Starts the server on a free loopback port, points [UrlManager] at it and returns its base URL. */
    fun start(): String {
        stop()
        val loopback = InetAddress.getLoopbackAddress()
        val http = HttpServer.create(InetSocketAddress(loopback, 0), 0)
        http.createContext("/") { handle(it) }
        http.start()
        server = http
        val url = "http://${loopback.hostAddress}:${http.address.port}"
        System.setProperty(UrlManager.SERVER_URL_PROPERTY, url)
        return url
    }

    fun stop() {
        server?.stop(0)
        server = null
        synchronized(log) { log.clear() }
        System.clearProperty(UrlManager.SERVER_URL_PROPERTY)
    }

    private fun handle(exchange: HttpExchange) {
        try {
            val api = exchange.requestURI.path.trimStart('/')
            PromotionApis.file(api)?.let { (type, bytes) -> return reply(exchange, 200, type, bytes) }
            val body = try {
                JSONObject(exchange.requestBody.readBytes().toString(Charsets.UTF_8).ifBlank { "{}" })
            } catch (e: Exception) {
                return reply(exchange, 400, null)
            }
            synchronized(log) { log.add(Received(api, body, exchange.requestHeaders.getFirst("Authorization"))) }
            val answer = PushApis.answer(api, body)
                ?: PromotionApis.answer(api, body)
                ?: AuthApis.answer(api, body)
                ?: SocialApis.answer(api, body)
            reply(exchange, if (answer == null) 404 else 200, answer)
        } finally {
            exchange.close()
        }
    }

    private fun reply(exchange: HttpExchange, status: Int, answer: JSONObject?) =
        reply(exchange, status, "application/json; charset=utf-8", (answer?.toString() ?: "").toByteArray())

    private fun reply(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.use { it.write(bytes) }
    }
}
