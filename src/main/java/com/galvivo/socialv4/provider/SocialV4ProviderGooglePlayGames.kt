/*
 * Exposes the Play Games module through the social provider interface. The module is looked up
 * lazily once, and both token requests go through its signIn callback, which turns the token into
 * a result or a JSON reply. With no module registered, isConnected and isGamesV2 are false, and
 * the request methods do nothing, so their listeners are not called.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames
import org.json.JSONObject

/**
 * Social Provider V4 - Google Play Games.
 */
object SocialV4ProviderGooglePlayGames : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE_PLAY_GAMES) {
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    override fun getServiceName(): String = "googlepgs"
    override fun isConnected(): Boolean = googlePlayGames?.lastAuthenticated() ?: false
    /**
     * Reports true only when the Play Games module is registered.
     */
    override fun isGamesV2(): Boolean = googlePlayGames != null

    override fun requestPlayerId(listener: SocialV4ProviderAdapter.SocialV4RequestListener) {
        googlePlayGames?.signIn { token, msg ->
            if (token.isNullOrBlank()) {
                listener.onComplete(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailPGSGetPlayerId, msg), "")
            } else {
                listener.onComplete(ResultAPI(), JSONObject().apply { put("token", token) }.toString())
            }
        }
    }

    /**
     * There is nothing to sign out here; the method does nothing.
     */
    override fun disconnect() { }

    override fun handleSocialRequestUserTokenScheme(listener: SocialV4ProviderAdapter.SocialSchemeListener) {
        googlePlayGames?.signIn { token, msg ->
            val result = runCatching {
                JSONObject().apply {
                    put("service", getServiceName())
                    put("type", "social/request_user_token")

                    // Unlike requestPlayerId, only a null token counts as failure here, so a blank
                    // token is sent with error_code 0.
                    if (token != null) {
                        put("token", token)
                        put("error_code", 0)
                    } else {
                        put("error_code", -9)
                        LoggerImpl.w("handleSocialRequestUserTokenScheme: $msg")
                    }
                }
            }.getOrElse { JSONObject() }

            // If building the JSON throws, the listener receives an empty object.
            listener.onResult(result)
        }
    }
}
