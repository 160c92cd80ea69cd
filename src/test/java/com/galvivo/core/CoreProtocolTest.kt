/*
 * Checks the Protocol request layer against the in-process PlatformServer. Registration names an
 * API path and how a JSON answer becomes its Response, and answerOf sends a request and pumps the
 * main looper until the answer arrives. Each case then inspects both the parsed answer and what
 * the server recorded in received. The cases cover parameters, the bearer header and delivery on
 * the main thread, then an HTTP error and a server that is not reachable.
 */
package com.galvivo.core

import android.os.Looper
import com.galvivo.ResultAPI
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.UrlManager
import com.galvivo.server.PlatformServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CoreProtocolTest {

    /** A push token registration, answered by the test server with the token it stored. */
    class Registration : Protocol.Request<Registration.Response>("push/tokens", { r, j -> Response(r, j) }) {
        // Response reads token with optString, so an answer without that field gives an empty
        // string instead of throwing.
        class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
            val token: String = json.optString("token")
        }
    }

    @Before
    fun startServer() {
        PlatformServer.start()
    }

    @After
    fun stopServer() {
        PlatformServer.stop()
    }

    /**
     * Sends the request, then idles the main looper every 5 ms for up to ten seconds, because the
     * answer is delivered on the main thread and Robolectric runs it only when the looper is
     * idled. If no answer comes in time, the final !! throws.
     */
    private fun <T : Protocol.Request<*>> answerOf(protocol: Protocol<T>): Pair<T, Thread> {
        var answer: Pair<T, Thread>? = null
        // The thread that ran the callback is recorded, so the caller can check that it was the
        // main thread.
        protocol.request { answer = it to Thread.currentThread() }
        val deadline = System.currentTimeMillis() + 10_000
        while (answer == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        return answer!!
    }

    @Test
    fun sendsParamsWithTokenAndHandsTheParsedAnswerToTheMainThread() {
        val (registration, thread) = answerOf(Protocol<Registration>().apply {
            setParam("token", "reg-1")
            setParam("market", "google")
            setParam("identifier", JSONObject().put("did", "device-1"))
            // The OAuth token reaches the server as an Authorization header of the form "Bearer
            // oauth-1".
            setOauthToken("oauth-1")
        })

        assertSame(Looper.getMainLooper().thread, thread)
        assertTrue(registration.response.isSuccess)
        assertEquals("reg-1", registration.response.token)
        // single() also proves that exactly one request reached the server.
        val sent = PlatformServer.received.single()
        assertEquals("push/tokens", sent.api)
        assertEquals("device-1", sent.body.getJSONObject("identifier").getString("did"))
        assertEquals("Bearer oauth-1", sent.authorization)
    }

    @Test
    fun anHttpErrorOrAnUnreachableServerIsAFailureWithAnEmptyAnswer() {
        // The path is replaced with one the server does not serve, so the request comes back as an
        // HTTP error.
        val (unknown, _) = answerOf(Protocol<Registration>("core/unknown"))
        assertEquals(-8, unknown.response.result.errorCode)
        assertEquals(ResultAPI.Code.CommonNetworkError, unknown.response.result.code)
        assertEquals("", unknown.response.token)
        // No OAuth token was set on this request, so it carried no Authorization header.
        assertNull(PlatformServer.received.single().authorization)

        // The server URL is read before the server stops and is set again as a system property
        // afterwards, so the next request goes to the same address, where nothing listens now.
        val url = UrlManager.serverUrl
        PlatformServer.stop()
        System.setProperty(UrlManager.SERVER_URL_PROPERTY, url)
        val (unreachable, _) = answerOf(Protocol<Registration>())
        assertTrue(unreachable.response.isFailure)
        // An unreachable server fails with error code -5, which differs from the -8 of the HTTP
        // error above.
        assertEquals(-5, unreachable.response.result.errorCode)
    }
}
