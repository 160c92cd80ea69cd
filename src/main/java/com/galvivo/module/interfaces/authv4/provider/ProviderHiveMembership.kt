package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.protocol.Protocol

/** The SDK's own membership: its sign-in gives the member's id and sessions. */
interface ProviderHiveMembership {
    val profileImg: String?
    val profileName: String?
    val memberSession: String?
    val hiveSession: String?

    fun login(
        activity: Activity?,
        playerInfo: AuthV4.PlayerInfo?,
        did: String?,
        callback: (userId: String?, hiveSession: String?, memberSession: String?) -> Unit
    )

    /** Asks the platform server for the player's sessions; [callback] gets the request with its answer. */
    fun getSession(
        playerInfo: AuthV4.PlayerInfo,
        callback: (request: Protocol.Request<Protocol.Response>, hiveSession: String?, memberSession: String?) -> Unit
    )

    fun logout()
}
