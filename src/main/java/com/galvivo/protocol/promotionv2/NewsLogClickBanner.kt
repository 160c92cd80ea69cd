package com.galvivo.protocol.promotionv2

import com.galvivo.ResultAPI
import com.galvivo.protocol.Protocol
import org.json.JSONObject

/**
 * Logs a touch ("pid") of a promotion banner; the same answer comes for the open log. [id] and
 * [tail] tag the link the touch leads to.
 */
class NewsLogClickBanner : Protocol.Request<NewsLogClickBanner.Response>(API, { r, j -> Response(r, j) }) {
    class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
        val resultCode: Int = json.optInt("resultCode")
        val id: String = json.optString("id")
        val tail: String = json.optString("tail")
    }

    companion object {
        const val API = "promotion/newslog/click"
        const val OPEN_API = "promotion/newslog/open"
    }
}
