package com.galvivo.promotion.ui.news

import org.json.JSONObject

/** The banners of one news menu. */
class BannerList(json: JSONObject) {
    val bannerList: ArrayList<Banner>? = json.optJSONArray("bannerList")?.let { list(it, ::Banner) }

    /** img is the picture, link the scheme or page a touch opens. */
    class Banner(json: JSONObject) {
        val pid: Int = json.optInt("pid")
        val img: String = json.optString("img")
        val link: String = json.optString("link")
    }
}
