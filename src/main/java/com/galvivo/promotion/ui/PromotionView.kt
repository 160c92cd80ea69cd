package com.galvivo.promotion.ui

import android.app.Activity
import android.net.Uri
import android.view.View
import android.webkit.WebView
import com.galvivo.core.Scheme
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.HiveWebViewClient
import com.galvivo.ui.common.view.HiveView
import org.json.JSONObject

fun interface PromotionWebViewHistoryListener {
    fun checkHistoryAndUpdateButtons()
}

/**
 * A promotion page in a web view. The host calls initialize() with the url and the clients;
 * onCreateView(url) inflates the subclass layout and calls showWebView to bind its web view.
 */
abstract class PromotionView : HiveView {
    val mActivity: Activity
    val mWebViewInfo: WebViewInfo
    lateinit var promotion_view_spinner: View
    lateinit var promotion_customview_loading_progress: View
    var mWebViewHistoryListener: PromotionWebViewHistoryListener? = null
    var buttonClickedListener: ButtonClickedListener? = null

    constructor(activity: Activity, url: String) : this(activity, WebViewInfo(JSONObject().put("url", url)), "")

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(activity) {
        mActivity = activity
        mWebViewInfo = webViewInfo
    }

    @get:JvmName("promotionBackUrlIndex")
    val backUrlIndex: Int get() = getBackUrlIndex()

    @get:JvmName("promotionForwardUrlIndex")
    val forwardUrlIndex: Int get() = getForwardUrlIndex()

    abstract fun onCreateWebView(): HiveWebView

    abstract fun onCreateView(url: String)

    override fun onCreateView(activity: Activity) = onCreateView(mWebViewInfo.url)

    /** Binds the subclass web view; the spinner turns while a url loads. */
    fun showWebView(url: String) {
        webView = onCreateWebView()
        promotion_view_spinner.visibility = if (url.isBlank()) View.GONE else View.VISIBLE
    }

    /** Page events of this view: the spinner and the history buttons follow them. */
    fun webViewClient(onScheme: (Scheme) -> Unit) = object : PromotionWebViewClient(onScheme) {
        override fun onPageFinished(view: WebView, url: String?) {
            super.onPageFinished(view, url)
            promotion_view_spinner.visibility = View.GONE
            promotion_customview_loading_progress.visibility = View.GONE
            mWebViewHistoryListener?.checkHistoryAndUpdateButtons()
        }
    }

    fun interface ButtonClickedListener {
        fun onClose()
    }

    /** One promotion as the platform server describes it; toString() gives that JSON back. */
    class WebViewInfo(private val json: JSONObject) {
        val pid: Int = json.optInt("pid")
        val url: String = json.optString("url")
        val bannerDetail: BannerDetail? = json.optJSONObject("bannerDetail")?.let(::BannerDetail)
        val appearance: Appearance? = json.optJSONObject("appearance")?.let(::Appearance)
        override fun toString() = json.toString()

        class BannerDetail(json: JSONObject) {
            val img: String = json.optString("img")
            val interworkUrl: String? = json.optString("interworkUrl", null)
            val bannerLink: String? = json.optString("bannerLink", null)
        }

        class Appearance(json: JSONObject) {
            val frameColor: String = json.optString("frameColor")
            val navbarColor: String = json.optString("navbarColor")
            val navbarButtonInactiveColor: String = json.optString("navbarButtonInactiveColor")
        }
    }
}

/** Web pages stay in the web view; any other scheme goes to [onScheme]. */
open class PromotionWebViewClient(private val onScheme: (Scheme) -> Unit) : HiveWebViewClient() {
    @Deprecated("Deprecated in Java")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        if (url.startsWith("http://") || url.startsWith("https://")) return false
        onScheme(schemeOf(url))
        return true
    }
}

/** A Scheme of [url], its query parameters in their order (the first of repeated ones). */
fun schemeOf(url: String): Scheme {
    val uri = Uri.parse(url)
    val params: MutableMap<String, String?> = LinkedHashMap()
    uri.queryParameterNames.forEach { params[it] = uri.getQueryParameter(it) }
    return Scheme(uri.scheme, uri.host, uri.path, params, url)
}
