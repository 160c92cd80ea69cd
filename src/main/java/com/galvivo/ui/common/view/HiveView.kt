/*
 * Hosts a WebView inside a FrameLayout and drives its setup: a subclass builds its views in
 * onCreateView, which must assign webView, and initialize then configures that WebView and loads
 * the page, or skips both with a log line when webView was never assigned. The back and forward
 * index helpers read the WebView history and step past error-page entries.
 */
package com.galvivo.ui.common.view

import android.annotation.SuppressLint
import android.app.Activity
import android.util.Log
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.FrameLayout
import com.galvivo.core.Logger
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient

abstract class HiveView(val activity: Activity) : FrameLayout(activity) {

    private val TAG = "HiveView"

    /**
     * Runs view creation, WebView configuration and page load in that order; a null client leaves
     * the WebView's current client in place.
     */
    fun initialize(
        activity: Activity,
        url: String? = null,
        postData: String? = null,
        token: OauthToken? = null,
        webViewClient: HiveWebViewClient? = null,
        webChromeClient: WebChromeClient? = null,
    ) {
        onCreateView(activity)

        // webView is lateinit, so reading it before a subclass assigns it would throw; this check
        // guards both later steps.
        if (::webView.isInitialized) {
            Logger.d(TAG, "onCreateWebView")
            onCreateWebView(webViewClient, webChromeClient)
            onLoadWebView(url, postData, token)
        } else {
            Logger.d(TAG, "Not onCreateWebView. ")
        }
    }

    fun canGoBack(): Boolean {
        return if (::webView.isInitialized) {
            webView.canGoBack()
        } else {
            false
        }
    }

    fun goBack() {
        if (::webView.isInitialized) {
            webView.goBack()
        }
    }

    protected lateinit var mRoot: HiveView
    protected lateinit var webView: HiveWebView

    abstract fun onCreateView(activity: Activity)

    @SuppressLint("SetJavaScriptEnabled")
    open fun onCreateWebView(
        webViewClient: HiveWebViewClient?,
        webChromeClient: WebChromeClient?,
    ) {
        // Settings enable JavaScript, keep DOM storage off, decode as UTF-8 and skip the cache on
        // every load.
        webView.run {

            webViewClient?.let { this.webViewClient = it }
            webChromeClient?.let { this.webChromeClient = it }

            settings.apply {
                javaScriptEnabled = true
                domStorageEnabled = false
                defaultTextEncodingName = Charsets.UTF_8.name()
                cacheMode = WebSettings.LOAD_NO_CACHE
            }

            // Javascript 인터페이스
            this.addJavascriptInterface(object {
                // Page script calls these as Android.retry() or Android.retry(json); the JSON is
                // only logged, and both reload on the UI thread because bridge calls arrive on a
                // WebView background thread.
                @JavascriptInterface
                fun retry() {
                    Log.d("JS", "retry no params")
                    activity.runOnUiThread {
                        this@run.reload()
                    }
                }

                @JavascriptInterface
                fun retry(json: String) {
                    Log.d("JS", "retry with params: $json")
                    activity.runOnUiThread {
                        this@run.reload()
                    }
                }
            }, "Android")
        }
    }

    /**
     * Nothing loads for a null or empty URL; otherwise the token is set first, then non-empty
     * postData goes as a UTF-8 POST body, else a plain GET.
     */
    open fun onLoadWebView(url: String?, postData: String?, token: OauthToken?) {
        if (!url.isNullOrEmpty()) {

            webView.setOauthToken(token)

            if (!postData.isNullOrEmpty()) {
                val postBytes = postData.toByteArray(Charsets.UTF_8)
                webView.postUrl(url, postBytes)
            } else {
                webView.loadUrl(url)
            }

        }
    }

    /**
     * Builds a negative step past consecutive error pages below the current entry: at index 3 with
     * entries 2 and 1 being error pages, backIndex goes -1, -2, -3 and stops at entry 0. At index
     * 0 the range is empty and -1 is tried; a refused step yields 0.
     */
    protected fun getBackUrlIndex(): Int {
        val webList = webView.copyBackForwardList()
        val previousIndex: Int = webList.currentIndex - 1
        var backIndex: Int = -1

        // Skip history entries that are error pages
        for (i in (0 .. previousIndex).reversed()) {
            val historyUrl = webList.getItemAtIndex(i).url
            if (historyUrl.contains("hive_error_embed.html")) {
                backIndex--
            } else {
                break
            }
        }

        return if (webView.canGoBackOrForward(backIndex)) {
            backIndex
        } else {
            0
        }
    }

    /**
     * Mirrors getBackUrlIndex upward: at index 2 with an error page at 3 and a normal page at 4,
     * forwardIdx becomes 2; a refused step yields 0.
     */
    protected fun getForwardUrlIndex(): Int {
        val webList = webView.copyBackForwardList() ?: return 0

        val currentIndex = webList.currentIndex
        var forwardIdx: Int = 1

        // Skip history entries that are error pages
        for (i in (currentIndex + 1 until webList.size)) {
            val historyUrl = webList.getItemAtIndex(i).url
            if (historyUrl.contains("hive_error_embed.html")) {
                forwardIdx++
            } else {
                break
            }
        }

        return if (webView.canGoBackOrForward(forwardIdx)) {
            forwardIdx
        } else {
            0
        }
    }
}
