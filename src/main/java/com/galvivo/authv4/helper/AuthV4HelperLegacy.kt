/*
 * Keeps the conflict a flow left pending and runs two flows on the current player. syncAccount
 * checks that a player is signed in and the provider exists, logs in with the provider and hands
 * its account, with the one linked to the player, to CheckProviderListener wrapped in
 * SyncAccountListener. showConflict reads conflictProviderType and lets the user decide in
 * AuthV4HelperConflictView. Early answers are posted to the main thread.
 */
package com.galvivo.authv4.helper

import android.app.Activity
import android.os.Bundle
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/** The flows behind [AuthV4.Helper] and the conflict they leave for the user to decide. */
internal object AuthV4HelperLegacy {

    var conflictProviderType: AuthV4.ProviderType? = null
    var conflictPlayerInfo: AuthV4.PlayerInfo? = null

    fun currentPlayer(): AuthV4.PlayerInfo? = AuthV4Impl.currentPlayer

    /** The player [uid] as known from one of its provider accounts. */
    fun createPlayer(uid: Long, providerInfo: AuthV4.ProviderInfo) =
        AuthV4.PlayerInfo(uid, "", "", providerInfoData = mutableMapOf(providerInfo.providerType to providerInfo.copy()))

    fun syncAccount(providerType: AuthV4.ProviderType, listener: AuthV4.Helper.AuthV4HelperListener) {
        val player = currentPlayer()
        val provider = AuthV4Impl.providerOf(providerType)
        if (player == null || provider == null) {
            // A missing player is reported first, even when the provider is missing too.
            val result = if (player == null) AuthV4Impl.notSignedIn() else AuthV4Impl.notSupported(providerType)
            AuthV4Impl.mainLooperHandler.post { listener.onAuthV4Helper(result, null) }
            return
        }
        // A provider not yet linked is compared as an account with an empty user id.
        val linked = player.providerInfoData[providerType] ?: AuthV4.ProviderInfo(providerType, "", null)
        val check = CheckProviderListener(linked, player, providerType, SyncAccountListener(listener))
        // A failed login passes null instead of the provider's account.
        provider.login { result -> check.onDeviceProviderInfo(result, provider.myProviderInfo.copy().takeIf { result.isSuccess }) }
    }

    /** The user keeps the signed-in player (an empty result) or switches to the conflicting one (-15). */
    fun showConflict(listener: AuthV4.Helper.AuthV4HelperListener) {
        val type = conflictProviderType
        if (type == null) {
            // No pending conflict answers the same as keeping the current player.
            AuthV4Impl.mainLooperHandler.post { listener.onAuthV4Helper(ResultAPI(), null) }
            return
        }
        // True with no player as well as with a player linked to no provider.
        val isGuest = currentPlayer()?.providerInfoData.isNullOrEmpty()
        HiveUiActivity.launch(HiveActivity.recentActivity ?: HiveCoreInitializer.initContext, object : OnActivityLifecycle() {
            private lateinit var view: AuthV4HelperConflictView

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                // The activity closes before the listener hears the choice.
                view = AuthV4HelperConflictView(activity, type, isGuest) { result, playerInfo ->
                    activity.finish()
                    listener.onAuthV4Helper(result, playerInfo)
                }
                activity.setContentView(view.getView())
            }

            override fun onBackPressed() = view.onBackPressed()
        })
    }
}
