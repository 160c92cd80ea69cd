// Platform-server stand-in: answers of the social APIs, computed from each request.
package com.galvivo.server

import org.json.JSONObject

object SocialApis {
    /** The social accounts linked so far: "<player id>/<service>" to the account's user id. */
    val connections = HashMap<String, String>()

    /** The answer to [api] computed from [request], or null when [api] is not one of the social APIs. */
    @Synchronized
    fun answer(api: String, request: JSONObject): JSONObject? {
        if (api != "social/connect") return null
        val uid = request.optJSONObject("user_data")?.optString("uid").orEmpty()
        if (uid.isEmpty() || !request.has("player_id")) return JSONObject().put("code", 1).put("message", "no player or no account")
        connections["${request.getLong("player_id")}/${request.optString("service_type")}"] = uid
        return JSONObject().put("code", 0).put("service_type", request.optString("service_type")).put("uid", uid)
    }
}
