package com.galvivo.protocol.promotionv2

import com.galvivo.ResultAPI
import com.galvivo.protocol.Protocol
import org.json.JSONObject

/** The texts of the exit dialog and the page of the maker's other games. */
class MoreGames : Protocol.Request<MoreGames.MoreGamesResponse>("promotion/moregames", { r, j -> MoreGamesResponse(r, j) }) {
    class MoreGamesResponse(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
        val labelMsg: String = json.optString("labelMsg")
        val labelCancel: String = json.optString("labelCancel")
        val labelClose: String = json.optString("labelClose")
        val labelMore: String = json.optString("labelMore")
        val url: String = json.optString("url")
    }
}
