/*
 * Handles image banner events for custom contents. A touch sends a click log through
 * PromotionNetwork. Only when that request succeeds with result code 200 does it build a Scheme
 * from the banner's interwork URL or tagged banner link, and hand it to PromotionImpl on the main
 * thread. A finished load only sends an open log and ignores the reply. Both paths copy the view's
 * WebViewInfo into the network type by parsing its string form as a JSONObject.
 */
package com.galvivo.promotion

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import org.json.JSONObject

class CustomContentsImageBannerListener : PromotionViewImageBanner.PromotionViewImageBannerListener {
    override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
        // JSONObject(String) throws if the string form of webViewInfo is not a valid JSON object,
        // so this conversion depends on what that toString returns.
        val networkInfo =  PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))

        PromotionNetwork.newsLogClickAPI(networkInfo) { result: NewsLogClickBanner ->
            if (!result.response.isSuccess) {
                LoggerImpl.wL("[Promotion::newsLogClick(spotCrossPromotionClick)] request failed : ${result.response}")
                return@newsLogClickAPI
            }
            // A request that succeeds but carries any result code other than 200 is logged and
            // dropped, so no scheme is processed.
            if (result.response.resultCode != 200) {
                LoggerImpl.wL("[Promotion::newsLogClick(spotCrossPromotionClick)] response failed : ${result.response}")
                return@newsLogClickAPI
            }
            // Without an interwork URL, fall back to the banner link tagged with the click log's ids
            var interworkUrl = if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank())
            {
                // Example: bannerLink "x?a=1", id 7, tail "t" gives "x?a=1&cid=7&tid=t", and "x"
                // gives "x?cid=7&tid=t". With a blank tail, the link is used unchanged.
                StringBuilder().apply {
                    append(webViewInfo.bannerDetail?.bannerLink)
                    if (result.response.tail.isNotBlank()) {
                        append(if (contains("?")) "&" else "?")
                        append("cid=${result.response.id}")
                        append("&tid=${result.response.tail}")
                    }
                }.toString()
            } else {
                webViewInfo.bannerDetail?.interworkUrl
            }

            val uri = Uri.parse(interworkUrl)

            val params: MutableMap<String, String?> = LinkedHashMap()
            // Query values go into an insertion-ordered map. For a repeated name, only the value
            // that getQueryParameter returns for it is kept, and a name whose lookup throws is
            // printed and left out.
            for (name in uri.queryParameterNames) {
                try {
                    params[name] = uri.getQueryParameter(name)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val scheme = uri.scheme
            val host = uri.host
            val path = uri.path
            val url = uri.toString()
            val localScheme = Scheme(scheme, host, path, params, url)
            // Posting to the main looper keeps scheme handling on the UI thread, whatever thread
            // delivers the log callback.
            Handler(Looper.getMainLooper()).post {
                PromotionImpl.processPromotionScheme(localScheme)
            }
        }
    }

    override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
        val networkInfo =  PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
        // The open log's result is ignored.
        PromotionNetwork.newsLogOpenAPI(networkInfo) { }
    }
}
