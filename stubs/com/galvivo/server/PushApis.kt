// Platform-server stand-in: answers of the push APIs, computed from each request.
package com.galvivo.server

import org.json.JSONArray
import org.json.JSONObject

object PushApis {

    /** The FCM project this server sends the app's pushes from. */
    const val SENDER_ID = "100000000001"
    private val fcmInfo = mapOf(
        "senderId" to SENDER_ID, "apiKey" to "local-api-key", "projectId" to "local-push", "applicationId" to "1:$SENDER_ID:android:1"
    )

    /** The answer to [api] computed from [request], or null when [api] is not one of the push APIs. */
    fun answer(api: String, request: JSONObject): JSONObject? = when (api) {
        "push/fcminfo" -> JSONObject(fcmInfo)
        "push/senderid" -> JSONObject().put("senderIds", JSONArray().put(SENDER_ID))
        // A registration needs a token, its market and someone it belongs to.
        "push/tokens" -> request.takeIf {
            it.optString("token").isNotBlank() && it.optString("market").isNotBlank() &&
                (it.optJSONObject("identifier")?.length() ?: 0) > 0
        }?.let { JSONObject().put("token", it.getString("token")) }
        "push/opens" -> JSONObject()
        else -> null
    }
}
