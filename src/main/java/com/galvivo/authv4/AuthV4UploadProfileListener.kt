/*
 * Turns a provider's profile-fetch callback into a profile upload for the given player. If the
 * provider reports being logged in, its user name and image URL go to the profile API, with null
 * values sent as empty strings, and the upload result is passed to callback. Otherwise the fetch
 * result goes straight to callback.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.logger.LoggerImpl

internal class AuthV4UploadProfileListener(private val provider: AuthV4ProviderAdapter,
                                  private val playerInfo: AuthV4.PlayerInfo,
                                  private val callback: (result: ResultAPI) -> Unit): AuthV4ProviderAdapter.ProviderGetProfileListener {
    override fun onProviderGetProfileListener(result: ResultAPI) {
        // The login state is read when the fetch completes, not when the listener is built.
        if (provider.isLogIn) {
            AuthV4Network.ProfileApi.upload(
                player = playerInfo,
                providerType = provider.idpType.value,
                profileImageUrl = provider.userProfileImage.orEmpty(),
                profileName = provider.userName.orEmpty()
            ) { result, _ ->
                LoggerImpl.d("[${provider.idpType}] uploadProfile: $result")
                callback.invoke(result)
            }
        } else {
            LoggerImpl.w("[${provider.idpType}] uploadProfile ignored: $result")
            callback.invoke(result)
        }
    }
}
