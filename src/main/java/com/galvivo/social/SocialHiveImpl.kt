package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.protocol.Protocol
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/** The social APIs of the platform server, called for the signed-in player. */
internal object SocialHiveImpl {

    /** One request class for every `social/...` API. */
    class Call : Protocol.Request<Protocol.Response>("social", { r, j -> Protocol.Response(r, j) })

    fun asyncRequest(path: String, params: JSONObject, callback: (ResultAPI, JSONObject?) -> Unit) {
        Protocol<Call>(path).apply {
            setParam("appid", ConfigurationImpl.appId)
            setParam("did", HiveLifecycle.did)
            AuthV4Impl.currentPlayer?.let {
                setParam("player_id", it.playerId)
                setOauthToken(it.playerToken)
            }
            params.keys().forEach { setParam(it, params.get(it)) }
        }.request { callback(AuthV4Network.toResultAPI(it.response), it.response.json) }
    }
}
