/*
 * Handles the profile lookup that follows a connect. It updates the cached local player's name and
 * image when the lookup returns that player, then reports the original connect result on the main
 * looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class ConnectFinishProfileListener(
    private val localPlayerInfo: AuthV4.PlayerInfo,
    private val apiName: String,
    private val connectResult: ResultAPI,
    private val listener: AuthV4.AuthV4ConnectListener?,
    private val conflictPlayer: AuthV4.PlayerInfo?
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        // Only the first entry is checked, and only a successful, non-empty result can change the
        // stored player.
        if (result.isSuccess && profileInfoList != null && profileInfoList.isNotEmpty()) {
            val profileInfo = profileInfoList[0]
            if (localPlayerInfo.playerId == profileInfo.playerId) {
                localPlayerInfo.playerName = profileInfo.playerName
                localPlayerInfo.playerImageUrl = profileInfo.playerImageUrl
                AuthV4Account.writePlayerInfo(localPlayerInfo)
            }
        }

        // This runs whether or not the profile lookup succeeded, so a profile failure never
        // changes the connect outcome.
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, connectResult.toString())
            listener?.onAuthV4Connect(connectResult, conflictPlayer)
        }
    }
}
