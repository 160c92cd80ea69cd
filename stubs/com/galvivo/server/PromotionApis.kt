// Platform-server stand-in: answers of the promotion APIs, computed from each request, and the placeholder pictures and pages they point to.
package com.galvivo.server

import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO

/**
 * The promotions of one game: what each kind ("type", and "key" of custom contents) holds, the
 * exit dialog's texts and the banner logs. Pages and pictures are addressed under the server's own
 * address, which serves them ([file]).
 */
object PromotionApis {

    private val server get() = UrlManager.serverUrl

    /** Every picture: a placeholder of one solid colour, made here; a tab's off icon is grey, the others blue. */
    private fun picture(rgb: Int): ByteArray {
        val image = BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB).apply { setRGB(0, 0, 16, 8, IntArray(16 * 8) { rgb }, 0, 16) }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun page(name: String) = "$server/promotion/page/$name"

    private fun banner(pid: Int, interwork: Boolean) = JSONObject().put("pid", pid).put("bannerDetail", JSONObject()
        .put("img", "$server/banner/$pid.png")
        .put("bannerLink", "https://promotion.invalid/banner/$pid")
        .apply { if (interwork) put("interworkUrl", "galvivo://promotion/shop?pid=$pid") })

    private fun web(pid: Int, name: String) = JSONObject().put("pid", pid).put("url", page(name)).put("appearance", JSONObject()
        .put("frameColor", "#2F6FE4").put("navbarColor", "#222222").put("navbarButtonInactiveColor", "#8A8A8A"))

    private fun menu(id: Int, type: String, area: String, accept: String?, url: String?) = JSONObject()
        .put("id", id).put("promotionType", type).put("title", type.replaceFirstChar { it.uppercase() })
        .put("lastBannerUpdated", 1_700_000_000_000L + id)
        .put("icon", JSONObject().put("onLightDark", "$server/icon/$id.png")
            .put("offLight", "$server/icon/$id-light-off.png").put("offDark", "$server/icon/$id-dark-off.png"))
        .put("contents", JSONObject().put("area", area).put("accept", accept).put("url", url))

    private fun init(type: String, key: String) = JSONObject().put("dontShowAgainPeriod", 1).apply {
        when (type) {
            "banner" -> put("webViews", JSONArray().put(banner(101, false)).put(banner(102, true)))
            "banner_detail", "notice", "offerwall" -> put("webViews", JSONArray().put(web(if (type == "offerwall") 301 else 201, type)))
            "view", "direct" -> put("webViews", JSONArray().put(web(401, "custom/$key")))
            "spot" -> put("webViews", JSONArray().put(if (key.equals("ad", true)) banner(501, false) else web(502, "spot/$key")))
            "news" -> {
                put("navigation", JSONObject().put("menuList", JSONArray()
                    .put(menu(1, "news", "native", "banner", null))
                    .put(menu(2, "notice", "webview", null, page("notice")))
                    .put(menu(3, "offerwall", "native", "offerwall", null))))
                put("bannerLists", JSONObject().put("1", JSONObject().put("bannerList", JSONArray()
                    .put(JSONObject().put("pid", 601).put("img", "$server/banner/601.png")
                        .put("link", "https://promotion.invalid/news?pid=601")))))
            }
            "review" -> put("review", JSONObject().put("title", "Enjoying the game?").put("msg", "Please rate us.")
                .put("no", "No").put("next", "Later").put("ok", "Rate").put("url", "market://details?id=com.galvivo.game"))
        }
    }

    /** The content type and bytes at [path] (`banner/<pid>.png`, `icon/<id>.png`, `icon/<id>-<theme>-off.png`, `promotion/page/<name>`), or null when it is none of them. */
    fun file(path: String): Pair<String, ByteArray>? = when {
        Regex("icon/[^/]+-off\\.png").matches(path) -> "image/png" to picture(0x8A8A8A)
        Regex("(banner|icon)/[^/]+\\.png").matches(path) -> "image/png" to picture(0x2F6FE4)
        path.startsWith("promotion/page/") -> path.removePrefix("promotion/page/").let {
            "text/html; charset=utf-8" to "<!DOCTYPE html><html><head><title>$it</title></head><body><h1>$it</h1></body></html>".toByteArray()
        }
        else -> null
    }

    /** The answer to [api] computed from [request], or null when [api] is not one of the promotion APIs. */
    fun answer(api: String, request: JSONObject): JSONObject? = when (api) {
        "promotion/init" -> init(request.optString("type"), request.optString("key"))
        "promotion/moregames" -> JSONObject().put("labelMsg", "Do you want to quit?").put("labelCancel", "Cancel")
            .put("labelClose", "Quit").put("labelMore", "More games").put("url", page("moregames?appid=${request.optString("appid")}"))
        // A touch is logged for a known banner (pid > 0): its id and tail tag the link it opens.
        "promotion/newslog/click", "promotion/newslog/open" -> request.optInt("pid").let { pid ->
            if (pid > 0) JSONObject().put("resultCode", 200).put("id", "$pid").put("tail", if (api.endsWith("click")) "t$pid" else "")
            else JSONObject().put("resultCode", 400)
        }
        else -> null
    }
}
