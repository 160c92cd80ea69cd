// Stand-in for the SDK's membership module: the device's one member, fresh sessions per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import android.os.Build
import com.galvivo.AuthV4
import com.galvivo.authv4.AuthV4Network
import com.galvivo.protocol.Protocol
import java.util.UUID

class ProviderHiveMembershipImpl : ProviderHiveMembership {
    companion object {
        @JvmField var cancelNext = false
    }

    private val userId = UUID.nameUUIDFromBytes("member/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits.toULong().toString()
    override var profileImg: String? = null
    override var profileName: String? = null
    override var memberSession: String? = null
    override var hiveSession: String? = null

    override fun login(
        activity: Activity?, playerInfo: AuthV4.PlayerInfo?, did: String?,
        callback: (userId: String?, hiveSession: String?, memberSession: String?) -> Unit
    ) {
        if (cancelNext) return callback(null, null, null).also { cancelNext = false }
        hiveSession = UUID.randomUUID().toString()
        memberSession = UUID.randomUUID().toString()
        profileName = "member$userId".take(12)
        callback(userId, hiveSession, memberSession)
    }

    override fun getSession(
        playerInfo: AuthV4.PlayerInfo,
        callback: (request: Protocol.Request<Protocol.Response>, hiveSession: String?, memberSession: String?) -> Unit
    ) {
        Protocol<AuthV4Network.Call>("auth/membership/session").apply {
            setParam("player_id", playerInfo.playerId)
            setOauthToken(playerInfo.playerToken)
        }.request {
            hiveSession = it.response.json.optString("hive_session").ifEmpty { hiveSession }
            memberSession = it.response.json.optString("member_session").ifEmpty { memberSession }
            callback(it, hiveSession, memberSession)
        }
    }

    override fun logout() {
        hiveSession = null
        memberSession = null
    }
}
