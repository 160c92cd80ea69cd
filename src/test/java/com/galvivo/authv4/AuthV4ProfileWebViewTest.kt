/*
 * Opens the profile page through AuthV4.showProfile and drives its WebViewClient by hand, to check
 * both ways the page answers: an authv4 close URL and a load error. profilePage finds the WebView
 * as the first child of the started screen's content view. It returns that WebView with a getter
 * for the listener's answer and the screen.
 */
package com.galvivo.authv4

import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.server.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AuthV4ProfileWebViewTest {

    private lateinit var game: AppCompatActivity

    @Before
    fun start() {
        game = startGame()
    }

    @After
    fun stop() = PlatformServer.stop()

    /**
     * A minimal main-frame GET request with a user gesture, enough for the client callbacks that
     * take a WebResourceRequest.
     */
    private fun request(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    private fun profilePage(playerId: Long): Triple<WebView, () -> ResultAPI?, AppCompatActivity> {
        var answer: ResultAPI? = null
        AuthV4.showProfile(playerId) { answer = it }
        val screen = game.startedScreen()
        val webView = screen.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("player_id=$playerId"))
        return Triple(webView, { answer }, screen)
    }

    @Test
    fun theProfilePageClosesWithSuccessOrWithItsError() {
        val me = signIn(AuthV4.ProviderType.GUEST).second!!
        val (page, answer, screen) = profilePage(me.playerId)
        // The close URL is consumed by the client rather than loaded; it finishes the screen and
        // answers Success, with the selected value at the end of the message.
        assertTrue(shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, request("authv4://close?select=ok")))
        assertTrue(screen.isFinishing)
        awaitUntil { answer() != null }
        assertEquals(ResultAPI.Code.Success, answer()!!.code)
        assertTrue(answer()!!.errorMessage!!.endsWith("finish: ok"))

        // Another player's id serves only to open a second page; its load error answers error code
        // -5 with AuthV4WebviewDialogError.
        val (other, otherAnswer, _) = profilePage(me.playerId + 1)
        shadowOf(other).webViewClient.onReceivedError(other, request("http://localhost/x"), object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "offline"
        })
        awaitUntil { otherAnswer() != null }
        assertEquals(-5, otherAnswer()!!.errorCode)
        assertEquals(ResultAPI.Code.AuthV4WebviewDialogError, otherAnswer()!!.code)
    }
}
