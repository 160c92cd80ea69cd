/*
 * Builds the promotion requests sent to the platform server. Each call creates a Protocol, adds
 * the game's identity and the account's OAuth token through withGame, sets its own parameters and
 * passes the parsed answer to the callback. initAPI serves every kind of promotion by type and
 * key, and moreGamesAPI feeds the exit dialog. The news log calls report banner clicks and
 * openings by pid.
 */
package com.galvivo.promotion

import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys.KEY_appid
import com.galvivo.core.HiveKeys.KEY_game_language
import com.galvivo.core.HiveKeys.KEY_server_id
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/** The promotion calls of the platform server. */
object PromotionNetwork {

    /** One promotion as the server sends it; toString() gives its JSON. */
    class WebViewInfo(private val json: JSONObject) {
        /**
         * A missing pid reads as 0, since optInt defaults to 0.
         */
        val pid: Int = json.optInt("pid")
        override fun toString() = json.toString()
    }

    /** The game's identity, sent with every call and posted to every promotion page. */
    fun basePostData(): JSONObject = JSONObject()
        .put(KEY_appid, ConfigurationImpl.appId)
        .put(KEY_game_language, ConfigurationImpl.hiveLanguage)
        .put(KEY_server_id, ConfigurationImpl.serverId)

    private fun <T : Protocol.Request<*>> Protocol<T>.withGame(): Protocol<T> = apply {
        // Copies each key of basePostData into the request, so requests and posted page bodies
        // carry the same identity fields.
        basePostData().let { base -> base.keys().forEach { setParam(it, base[it]) } }
        // Without a token the request goes out with none set.
        HiveLifecycle.account.oauthToken?.let { setOauthToken(it) }
    }

    /**
     * type picks the kind of promotion, such as "news"; key is set only by showCustomContents and
     * is null for the other callers here.
     */
    fun initAPI(type: String, key: String?, callback: (Init) -> Unit) =
        Protocol<Init>().withGame().apply {
            setParam("type", type)
            setParam("key", key)
        }.request(callback)

    fun moreGamesAPI(callback: (MoreGames) -> Unit) = Protocol<MoreGames>().withGame().request(callback)

    fun newsLogClickAPI(info: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) = newsLogClickAPI(info.pid, callback)

    fun newsLogClickAPI(pid: Int, callback: (NewsLogClickBanner) -> Unit) =
        Protocol<NewsLogClickBanner>().withGame().apply { setParam("pid", pid) }.request(callback)

    /**
     * Same response class as the click log, but sent to the OPEN_API endpoint.
     */
    fun newsLogOpenAPI(info: WebViewInfo, callback: (NewsLogClickBanner) -> Unit) =
        Protocol<NewsLogClickBanner>(NewsLogClickBanner.OPEN_API).withGame().apply { setParam("pid", info.pid) }.request(callback)
}
