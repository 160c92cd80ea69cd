package com.galvivo.protocol.promotionv2

import com.galvivo.ResultAPI
import com.galvivo.promotion.PromotionNetwork
import com.galvivo.promotion.ui.model.Review
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.Navigation
import com.galvivo.promotion.ui.news.list
import com.galvivo.protocol.Protocol
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/** The promotions of one kind ("type", and "key" for custom contents) and how to show them. */
class Init : Protocol.Request<Init.Response>("promotion/init", { r, j -> Response(r, j) }) {
    class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
        /** Days a promotion stays hidden after "don't show again". */
        val dontShowAgainPeriod: Int = json.optInt("dontShowAgainPeriod")
        val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo> =
            json.optJSONArray("webViews")?.let { list(it, PromotionNetwork::WebViewInfo) } ?: ArrayList()
        val navigation: Navigation? = json.optJSONObject("navigation")?.let(::Navigation)
        /** The banners of each news menu, by menu id. */
        val bannerLists = ConcurrentHashMap<Int, BannerList>().apply {
            json.optJSONObject("bannerLists")?.let { lists -> lists.keys().forEach { put(it.toInt(), BannerList(lists.getJSONObject(it))) } }
        }
        val review: Review? = json.optJSONObject("review")?.let(::Review)
    }
}
