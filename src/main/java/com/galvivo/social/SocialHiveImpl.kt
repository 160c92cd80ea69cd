package com.galvivo.social

import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network
import org.json.JSONObject

/** The social APIs of the platform server, called for the signed-in player. */
internal object SocialHiveImpl {

    fun asyncRequest(path: String, params: JSONObject, callback: (ResultAPI, JSONObject?) -> Unit) =
        AuthV4Network.call(path, AuthV4Impl.currentPlayer, params.keys().asSequence().associateWith(params::get), callback)
}
