package com.galvivo

import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4HelperGameStats
import com.galvivo.authv4.helper.AuthV4HelperLegacy

/**
 * Sign-in API: setup, sign-in and sign-out, linking providers, profiles, maintenance and the age
 * gate. Every answer reaches its listener on the main thread.
 */
object AuthV4 {

    const val TAG = "Hive/AuthV4"

    enum class ProviderType(val value: Int) {
        GUEST(0), HIVE(1), FACEBOOK(2), GOOGLE(3), QQ(4), VK(5), WECHAT(6), APPLE(7), SIGNIN_APPLE(8),
        LINE(9), HUAWEI(10), FUNTAP(11), STEAM(12), ANIMATE_GO(13), WEVERSE(14), X(15), TELEGRAM(16),
        XIAOMI(17), GOOGLE_PLAY_GAMES(18), AUTO(99)
    }

    data class ProviderInfo(val providerType: ProviderType, var providerUserId: String, var providerAppId: String?)

    /** A player of the game; [playerToken] authorises the player's calls to the platform server. */
    class PlayerInfo(
        val playerId: Long,
        val playerToken: String,
        val did: String,
        var playerName: String? = null,
        var playerImageUrl: String? = null,
        val providerInfoData: MutableMap<ProviderType, ProviderInfo> = mutableMapOf()
    ) {
        override fun toString() = "PlayerInfo(playerId=$playerId, playerName=$playerName, providers=${providerInfoData.values})"
    }

    data class ProfileInfo(val playerId: Long, val playerName: String?, val playerImageUrl: String?)

    /** A maintenance or blacklist notice of the platform server. */
    class AuthV4MaintenanceInfo(
        val title: String,
        val message: String,
        val button: String,
        val action: MaintenanceDialog.MaintenanceActionType,
        val url: String,
        val remainingTime: Int,
        val startDate: String = "",
        val endDate: String = "",
        val customerButton: String = "",
        val customerLink: String = "",
        val exButtons: List<MaintenanceDialog.MaintenanceExtraButton>? = null
    ) {
        override fun toString() = "AuthV4MaintenanceInfo(title=$title, action=$action, remainingTime=$remainingTime)"
    }

    data class GameStatsEvent(val eventId: String, val value: Long = 1)

    fun interface AuthV4SetupListener {
        fun onAuthV4Setup(result: ResultAPI, isAutoSignIn: Boolean, did: String?, providerTypeList: ArrayList<ProviderType>?)
    }

    fun interface AuthV4SignInListener {
        fun onAuthV4SignIn(result: ResultAPI, playerInfo: PlayerInfo?)
    }

    fun interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    fun interface AuthV4ConnectListener {
        fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?)
    }

    fun interface AuthV4GetProfileListener {
        fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?)
    }

    fun interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    fun interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    fun interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?)
    }

    fun interface AuthV4AgeGateListener {
        fun onAgeGateResult(result: ResultAPI, dateOfBirth: String?)
    }

    fun interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?)
    }

    @JvmStatic
    fun setup(listener: AuthV4SetupListener?) = AuthV4Impl.setup("AuthV4.setup", listener)

    /** [ProviderType.AUTO] signs the saved player in again; any other type signs in with it. */
    @JvmStatic
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) =
        AuthV4Impl.signIn("AuthV4.signIn", providerType, listener)

    @JvmStatic
    fun signOut(listener: AuthV4SignOutListener?) = AuthV4Impl.signOut("AuthV4.signOut", listener)

    /** Links the provider's account on this device to the signed-in player. */
    @JvmStatic
    fun connect(providerType: ProviderType, listener: AuthV4ConnectListener?) =
        AuthV4Impl.connect("AuthV4.connect", providerType, listener)

    /** Keeps the signed-in player after a conflict: the conflicting provider signs out. */
    @JvmStatic
    fun resolveConflict(listener: AuthV4ResolveConflictListener) =
        AuthV4Impl.resolveConflict("AuthV4.resolveConflict", listener)

    @JvmStatic
    fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4GetProfileListener) =
        AuthV4Impl.getProfile(playerIdList, listener)

    @JvmStatic
    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener) =
        AuthV4Impl.showProfile("AuthV4.showProfile", playerId, listener)

    @JvmStatic
    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener) =
        AuthV4Impl.checkMaintenance("AuthV4.checkMaintenance", isShow, false, listener)

    @JvmStatic
    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener) =
        AuthV4Impl.checkMaintenance("AuthV4.checkBlacklist", isShow, true, listener)

    /** [listener] hears of a different Google account on the device whenever an activity starts. */
    @JvmStatic
    fun setProviderChangedListener(listener: AuthV4CheckProviderListener?) = AuthV4Impl.setProviderChangedListener(listener)

    @JvmStatic
    fun showAgeGate(useCloseButton: Boolean, listener: AuthV4AgeGateListener) =
        AuthV4Impl.showAgeGate(useCloseButton, listener)

    object Helper {
        fun interface AuthV4HelperListener {
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }

        /** Compares the provider's account on the device with the one the player is linked to. */
        @JvmStatic
        fun syncAccount(providerType: ProviderType, listener: AuthV4HelperListener) =
            AuthV4HelperLegacy.syncAccount(providerType, listener)

        /** Asks the user whether to switch to the player of the last conflict. */
        @JvmStatic
        fun showConflict(listener: AuthV4HelperListener) = AuthV4HelperLegacy.showConflict(listener)

        @JvmStatic
        fun recordEvent(event: GameStatsEvent, listener: AuthV4HelperListener?) = AuthV4HelperGameStats.recordEvent(event, listener)

        @JvmStatic
        fun recordEvents(events: List<GameStatsEvent>, listener: AuthV4HelperListener?) =
            AuthV4HelperGameStats.recordEvents(events, listener)

        @JvmStatic
        fun requestEventsUpload(listener: AuthV4HelperListener?) = AuthV4HelperGameStats.requestEventsUpload(listener)
    }
}
