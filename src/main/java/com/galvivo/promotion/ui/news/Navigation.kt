/*
 * Parses the news screen's navigation JSON into menus, each with an id, type, title, icons and
 * contents. JSON arrays go through list(), and a missing array or object becomes null.
 */
package com.galvivo.promotion.ui.news

import org.json.JSONArray
import org.json.JSONObject

/** Tab menus of the news screen, as the platform server sends them. */
class Navigation(json: JSONObject) {
    /**
     * Null when the JSON has no menuList, which is kept apart from an empty list.
     */
    val menuList: ArrayList<Menu>? = json.optJSONArray("menuList")?.let { list(it, ::Menu) }

    class Menu(json: JSONObject) {
        val id: Int = json.optInt("id")
        /**
         * The null default gives null when the key is missing.
         */
        val promotionType: String? = json.optString("promotionType", null)
        val title: CharSequence? = json.optString("title", null)
        val lastBannerUpdated: Long = json.optLong("lastBannerUpdated")
        val icon: Icon? = json.optJSONObject("icon")?.let(::Icon)
        val contents: Contents? = json.optJSONObject("contents")?.let(::Contents)
    }

    class Icon(json: JSONObject) {
        val onLightDark: String? = json.optString("onLightDark", null)
        val offLight: String? = json.optString("offLight", null)
        val offDark: String? = json.optString("offDark", null)
    }

    /** area "native" shows what accept names; area "webview" loads url. */
    class Contents(json: JSONObject) {
        val area: String? = json.optString("area", null)
        val accept: String? = json.optString("accept", null)
        /**
         * Unlike area and accept, url is never null.
         */
        val url: String = json.optString("url")
    }
}

/**
 * Builds an ArrayList in array order; getJSONObject throws when an element isn't an object.
 */
internal fun <T> list(array: JSONArray, make: (JSONObject) -> T) =
    (0 until array.length()).mapTo(ArrayList()) { make(array.getJSONObject(it)) }
