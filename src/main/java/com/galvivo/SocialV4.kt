package com.galvivo

import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.socialv4.provider.SocialV4ProviderGoogle
import com.galvivo.socialv4.provider.SocialV4ProviderGooglePlayGames

/** Social API: the Google and Google Play Games accounts of the signed-in player. */
object SocialV4 {

    enum class ProviderType { GOOGLE, GOOGLE_PLAY_GAMES }

    internal fun providerOf(type: ProviderType): SocialV4ProviderAdapter = when (type) {
        ProviderType.GOOGLE -> SocialV4ProviderGoogle
        ProviderType.GOOGLE_PLAY_GAMES -> SocialV4ProviderGooglePlayGames
    }

    /** Signs in to the provider and links its account to the player on the platform server. */
    @JvmStatic
    fun connect(type: ProviderType, listener: SocialV4ProviderAdapter.SocialV4RequestListener) {
        providerOf(type).requestSocialConnect(listener)
    }

    @JvmStatic
    fun isConnected(type: ProviderType) = providerOf(type).isConnected()

    @JvmStatic
    fun disconnect(type: ProviderType) = providerOf(type).disconnect()

    @JvmStatic
    fun getMyProfile(listener: SocialV4ProviderAdapter.SocialV4GoogleProfileListener) = SocialV4ProviderGoogle.getMyGoogleProfile(listener)

    /** The Google Play Games server auth code of the player, as {"token": code}. */
    @JvmStatic
    fun requestPlayerId(listener: SocialV4ProviderAdapter.SocialV4RequestListener) = with(SocialV4ProviderGooglePlayGames) {
        if (isGamesV2()) requestPlayerId(listener)
        else listener.onComplete(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "GooglePlayGames does not exist."), "")
    }
}
