/*
 * Reads the push/fcminfo answer into four strings with optString, so a failed exchange, which
 * gives an empty object, leaves each one empty and both checks true.
 */
package com.galvivo.protocol.pushv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.Protocol
import org.json.JSONObject

/** The FCM project the app's pushes are sent from. */
class FcmInfo : Protocol.Request<FcmInfo.Response>("push/fcminfo", { r, j -> Response(r, j) }) {
    class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
        val senderId: String = json.optString("senderId")
        val apiKey: String = json.optString("apiKey")
        val projectId: String = json.optString("projectId")
        val applicationId: String = json.optString("applicationId")
        /**
         * Taken from the exchange's result, not from the server's JSON.
         */
        val reason: String? = result.errorMessage
        val isEmptySenderId: Boolean get() = senderId.isBlank()
        /**
         * senderId is not part of this check.
         */
        val isInvalidFcmInfo: Boolean get() = apiKey.isBlank() || projectId.isBlank() || applicationId.isBlank()
    }
}
