package com.galvivo.authv4.webviewflow

import android.annotation.SuppressLint
import android.app.Activity
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a page of the platform server as the activity's content. The page ends the flow by opening
 * `authv4://close`, optionally with a `select` parameter for what the user chose.
 */
class AuthV4WebView @SuppressLint("SetJavaScriptEnabled") constructor(
    activity: Activity,
    url: String,
    private val listener: AuthV4WebViewListener
) {

    interface AuthV4WebViewListener {
        fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?)
        fun onWebViewFinish(select: String?)
    }

    val webView = WebView(activity).apply {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                if (request.url.scheme != "authv4") return false
                listener.onWebViewFinish(request.url.getQueryParameter("select"))
                return true
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                if (request.isForMainFrame) listener.onReceivedError(error.errorCode, error.description?.toString(), request.url.toString())
            }
        }
    }

    init {
        activity.setContentView(webView)
        webView.loadUrl(url)
    }
}
