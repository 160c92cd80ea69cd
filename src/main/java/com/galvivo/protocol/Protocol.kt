package com.galvivo.protocol

import android.os.Handler
import android.os.Looper
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * The SDK's client of its platform server. One instance sends one request: [setParam] builds the
 * JSON body, [setOauthToken] adds the player's token (header `Authorization: Bearer <token>`), and
 * [request] POSTs the body to [UrlManager.urlOf] of the request's API on a background thread, reads
 * the answer and calls back on the main thread with the filled-in request.
 *
 * Defining a request: a class with a no-argument constructor that extends [Request], naming its API
 * and how its answer is read. The reader gets the [ResultAPI] of the exchange and the answer's JSON
 * object; on failure (no connection: -5 CommonNetworkError, an HTTP status other than 2xx: -8
 * CommonNetworkError, an answer that is no JSON object: -8 CommonInvalidResponse) it gets an empty
 * object, so readers use the `opt` getters:
 * ```
 * class SenderId : Protocol.Request<SenderId.Response>("push/senderid", { r, j -> Response(r, j) }) {
 *     class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
 *         val senderIds = ArrayList<String>().apply { json.optJSONArray("sender_ids")?.let { ... } }
 *     }
 * }
 * Protocol<SenderId>().apply { setParam("appid", appId) }.request { it.response.senderIds }
 * ```
 * A request whose answer needs no reading uses `Protocol.Response` itself. `Protocol<T>(api)` sends
 * the same request class to another API (e.g. one class for every `social/...` call).
 */
class Protocol<T : Protocol.Request<*>>(private val requestClass: Class<T>, private val api: String? = null) {

    private val params = JSONObject()
    private var oauthToken: String? = null

    fun setParam(key: String, value: Any?) {
        params.put(key, value ?: JSONObject.NULL)
    }

    fun setOauthToken(token: String) {
        oauthToken = token
    }

    fun request(callback: (T) -> Unit) {
        val request = requestClass.getDeclaredConstructor().newInstance()
        val url = UrlManager.urlOf(api ?: request.api)
        val body = params.toString()
        val token = oauthToken
        executor.execute {
            val (result, json) = exchange(url, body, token)
            request.read(result, json)
            Handler(Looper.getMainLooper()).post { callback(request) }
        }
    }

    private fun exchange(url: String, body: String, token: String?): Pair<ResultAPI, JSONObject> {
        LoggerImpl.dL(TAG, "request $url $body")
        val connection = try {
            (URL(url).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                doOutput = true
                connectTimeout = TIMEOUT_MS
                readTimeout = TIMEOUT_MS
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                token?.let { setRequestProperty("Authorization", "Bearer $it") }
                outputStream.use { it.write(body.toByteArray()) }
            }
        } catch (e: IOException) {
            return failure(-5, ResultAPI.Code.CommonNetworkError, "$url: $e")
        }
        return try {
            val status = connection.responseCode
            if (status !in 200..299) return failure(-8, ResultAPI.Code.CommonNetworkError, "$url: HTTP $status")
            val text = connection.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
            LoggerImpl.dR(TAG, "response $url $text")
            ResultAPI() to JSONObject(text.ifBlank { "{}" })
        } catch (e: IOException) {
            failure(-5, ResultAPI.Code.CommonNetworkError, "$url: $e")
        } catch (e: JSONException) {
            failure(-8, ResultAPI.Code.CommonInvalidResponse, "$url: $e")
        } finally {
            connection.disconnect()
        }
    }

    private fun failure(status: Int, code: ResultAPI.Code, msg: String): Pair<ResultAPI, JSONObject> {
        LoggerImpl.w(TAG, msg)
        return ResultAPI(status, code, msg) to JSONObject()
    }

    /** One API of the platform server; [response] is set before the request's callback runs. */
    abstract class Request<R : Response>(val api: String, private val reader: (ResultAPI, JSONObject) -> R) {
        lateinit var response: R
            private set

        internal fun read(result: ResultAPI, json: JSONObject) {
            response = reader(result, json)
        }
    }

    /** The answer of a request: the exchange's [result] and the server's JSON. */
    open class Response(val result: ResultAPI, val json: JSONObject) {
        val isSuccess: Boolean get() = result.isSuccess
        val isFailure: Boolean get() = result.isFailure

        override fun toString() = "${javaClass.simpleName}(result=$result, json=$json)"
    }

    private companion object {
        const val TAG = "Protocol"
        const val TIMEOUT_MS = 15_000
        val executor = Executors.newCachedThreadPool { Thread(it, "protocol").apply { isDaemon = true } }
    }
}

/** `Protocol<Tokens>()`: a request of the class [T], sent to [api] or else to the class's own API. */
inline fun <reified T : Protocol.Request<*>> Protocol(api: String? = null): Protocol<T> = Protocol(T::class.java, api)
