package com.galvivo.core.webview

import android.content.Context
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.webkit.WebView
import com.galvivo.core.OauthToken
import com.galvivo.core.gamepad.HiveGamepad

/** The SDK's web view: every page load carries the player's OAuth token once one is set. */
open class HiveWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : WebView(context, attrs) {

    private var oauthToken: OauthToken? = null

    fun setOauthToken(token: OauthToken?) {
        oauthToken = token
    }

    private fun tokenHeaders(): Map<String, String> =
        oauthToken?.let { mapOf("Authorization" to "Bearer ${it.token}") } ?: emptyMap()

    override fun loadUrl(url: String) = loadUrl(url, emptyMap())

    override fun loadUrl(url: String, additionalHttpHeaders: Map<String, String>) =
        loadUrlWithHeaders(
            url,
            tokenHeaders() + additionalHttpHeaders,
            { super.loadUrl(it) },
            { u, headers -> super.loadUrl(u, headers) }
        )

    // The input method asks for a connection each time the page's focused field changes; the page
    // gives one only for an editable field. The gamepad keyboard, when it takes the field, serves it
    // in place of the system keyboard.
    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? {
        val connection = super.onCreateInputConnection(outAttrs)
        return if (HiveGamepad.onWebViewTextInput(this, connection != null)) null else connection
    }
}
