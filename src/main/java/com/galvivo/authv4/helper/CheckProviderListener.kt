/*
 * Compares the provider account the device reports with the current player's provider info. A
 * matching user id passes the original result and player straight to the helper listener. A
 * different id first looks up that id's player uid over the network, then builds a conflict player
 * and stores it in shared static fields of AuthV4HelperLegacy and AuthV4Impl, and then reports a
 * conflict result. Any error ends with a null player.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4Network

class CheckProviderListener(
    private val currentProviderInfo: AuthV4.ProviderInfo,
    private val playerInfo: AuthV4.PlayerInfo,
    private val providerType: AuthV4.ProviderType,
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : AuthV4.AuthV4CheckProviderListener {
    override fun onDeviceProviderInfo(result: ResultAPI, providerInfo: AuthV4.ProviderInfo?) {
        with(result) {
            when {
                errorCode == 0 && providerInfo != null -> {
                    when (currentProviderInfo.providerUserId) {
                        providerInfo.providerUserId -> listener.onAuthV4Helper(result, playerInfo)
                        else -> with(ResultAPI(-11, ResultAPI.Code.AuthV4ConflictPlayer) to providerInfo) {
                            AuthV4Network.getIdpUid(
                                playerInfo, providerType, second.providerUserId
                            ) { resultApi, _, uidsIdpMap ->
                                when {
                                    resultApi.isSuccess -> {
                                        AuthV4HelperLegacy.conflictProviderType = providerType
                                        // If the map has no entry for that id, no player is
                                        // created, and the next line passes whatever
                                        // conflictPlayerInfo already holds.
                                        uidsIdpMap[second.providerUserId]?.also { uid ->
                                            AuthV4HelperLegacy.createPlayer(uid, second).also {
                                                AuthV4Impl.recentConflictPlayerInfo = it
                                                AuthV4HelperLegacy.conflictPlayerInfo = it
                                            }
                                        }
                                        listener.onAuthV4Helper(first, AuthV4HelperLegacy.conflictPlayerInfo)
                                    }
                                    else -> {
                                        listener.onAuthV4Helper(resultApi, null)
                                    }
                                }
                            }
                        }
                    }
                }
                errorCode == -6 -> listener.onAuthV4Helper(result, null)
                else -> listener.onAuthV4Helper(result, null)
            }
        }
    }
}
