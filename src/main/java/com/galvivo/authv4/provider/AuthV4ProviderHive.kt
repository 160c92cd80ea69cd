/*
 * Logs a user in through a Hive membership module looked up at runtime, passing it the recent
 * activity, the current player info and the device ID from HiveLifecycle. A login counts only when
 * the module returns a user ID and both sessions; only then are providerUserId and isLogIn set.
 * Profile data and the token are read from the module rather than kept here. logout asks the
 * module to log out, clears the local state and reports success through the main-thread handler.
 */
package com.galvivo.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.AuthV4Account
import com.galvivo.authv4.AuthV4Network
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderHiveMembership
import com.galvivo.standalone.HiveLifecycle

object AuthV4ProviderHive : AuthV4ProviderAdapter(AuthV4.ProviderType.HIVE) {

    override fun getFriends(listener: AuthV4ProviderAdapter.ProviderFriendsListener) {
        val message = "[Provider ${idpType}] [getFriends] Hive is not supported provider."
        LoggerImpl.w(message)
        mainThreadHandler.post {
            listener.onProviderFriendsListener(ResultAPI(-2, ResultAPI.Code.AuthV4ProviderNotSupportGetFriends, message), null)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    override fun getProfile(listener: AuthV4ProviderAdapter.ProviderGetProfileListener?) {
        LoggerImpl.i("[Provider $idpType] getProfile.")

        // A missing module or field gives empty strings, not null, before the adapter's getProfile
        // runs with the listener.
        userProfileImage = hiveMembership?.profileImg ?: ""
        userName = hiveMembership?.profileName ?: ""

        super.getProfile(listener)
    }

    override fun logout(logoutListener: AuthV4ProviderAdapter.ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        logout(logoutListener)
    }

    override fun isProvisionalKey() : Boolean {
        // No key is needed, so this check always passes.
        return true
    }

    override fun login(listener: AuthV4ProviderAdapter.ProviderLoginListener) {
        LoggerImpl.d("[Provider Hive] Login")

        if (hiveMembership == null) {
            LoggerImpl.w("[Provider Hive] login - HiveMembership does not exist.")

            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
            return
        }

        val did = HiveLifecycle.getDid()

        hiveMembership?.login(HiveActivity.getRecentActivity(), AuthV4Account.playerInfo, did) { userId: String?, hiveSession: String?, memberSession: String? ->
            // Check result.
            val result: ResultAPI

            // All three values must be non-blank; any null or blank value is reported as -6
            // AuthV4HIVECancel, and the stored user ID and isLogIn then stay as they were.
            if (!userId.isNullOrBlank() && !hiveSession.isNullOrBlank() && !memberSession.isNullOrBlank()) {
                myProviderInfo.providerUserId = userId

                isLogIn = true

                result = ResultAPI()

            } else {
                result = ResultAPI(-6, ResultAPI.Code.AuthV4HIVECancel, "Canceled.")
            }

            // Invoke listener.
            toMainThread(result, listener)
        } ?: run {
            // Runs when the safe call yields null; a null module has already returned above.
            listener.onProviderLoginListener(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    fun getMembershipSession() : String? {
        return hiveMembership?.memberSession
    }

    fun getMembershipSessionFromPlayerInfo(playerInfo: AuthV4.PlayerInfo, listener: (ResultAPI) -> Unit) {
        // Only request.response shapes the result; the session values passed to the lambda are not
        // used here.
        hiveMembership?.getSession(playerInfo) { request, hiveSession, memberSession ->
            listener.invoke(AuthV4Network.toResultAPI(request.response))
        } ?: run {
            listener.invoke(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "HiveMembership does not exist."))
        }
    }

    override fun logout(listener: AuthV4ProviderAdapter.ProviderLogoutListener) {
        LoggerImpl.d("[Provider Hive] logout")

        hiveMembership?.logout()

        // Local state is cleared whether or not a login was active, unlike the Google Play Games
        // provider's logout.
        myProviderInfo.providerUserId = ""

        isLogIn = false

        // The post delays the report until after logout returns; toMainThread inside it then
        // invokes the listener.
        mainThreadHandler.post {
            LoggerImpl.d("[Provider Hive] logout success.")

            // Invoke listener.
            toMainThread(ResultAPI(), listener)
        }
    }

    // The stored value is kept, but the token is always read from the membership session.
    override var userToken: String? = null
        get() = hiveMembership?.hiveSession
        set(value) {
            field = value
        }

    /**
     * Resolved once on first access; a null result is kept, so a missing module stays missing.
     */
    private val hiveMembership: ProviderHiveMembership? by lazy {
        HiveModuleManager.getHiveModule(ProviderHiveMembership::class.java.name) as? ProviderHiveMembership
    }
}
