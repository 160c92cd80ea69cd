/*
 * Reads the senderIds array of push/senderid into a list; a missing array, as on a failed
 * exchange, gives an empty list.
 */
package com.galvivo.protocol.pushv4

import com.galvivo.ResultAPI
import com.galvivo.protocol.Protocol
import org.json.JSONObject

/** The push sender ids of the app. */
class SenderId : Protocol.Request<SenderId.Response>("push/senderid", { r, j -> Response(r, j) }) {
    class Response(result: ResultAPI, json: JSONObject) : Protocol.Response(result, json) {
        val senderIds = ArrayList<String>().apply {
            json.optJSONArray("senderIds")?.let { for (i in 0 until it.length()) add(it.getString(i)) }
        }
    }
}
