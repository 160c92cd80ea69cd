/*
 * Holds the sign-in state in memory and runs the AuthV4 flows for setup, sign-in, sign-out,
 * connecting a provider, conflicts, profiles, maintenance and the age gate. The flows call
 * AuthV4Network and the provider adapters, and most answers reach their listener through
 * mainLooperHandler on the main thread. A successful sign-in goes through setPlayer, which keeps
 * the player in memory, saves it through AuthV4Account, updates HiveLifecycle's account and tells
 * the push module. isInProgressSign turns away a second sign-in, and internalSignInPlayer,
 * internalSignInGuest and signInProvider clear it before they report.
 */
package com.galvivo.authv4

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.agegate.AgeGateCheck
import com.galvivo.authv4.helper.AuthV4HelperLegacy
import com.galvivo.authv4.helper.OnStartListener
import com.galvivo.authv4.provider.*
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.logger.LoggerImpl
import com.galvivo.push.PushImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

/** The state and flows behind [AuthV4]. */
internal object AuthV4Impl {

    /**
     * Callbacks are posted here so listeners run on the main thread whichever thread the network
     * answer arrived on.
     */
    val mainLooperHandler = Handler(Looper.getMainLooper())

    /**
     * Read by signIn to refuse a new sign-in, and cleared by the sign-in paths and by memoryReset.
     */
    var isInProgressSign = false
    var isInProgressSetup = false
    var currentPlayer: AuthV4.PlayerInfo? = null
    /**
     * Set by connect when the server names another player as the owner of the provider account.
     */
    var recentConflictPlayerInfo: AuthV4.PlayerInfo? = null
    var recentCustomSignInAuthKey: String? = null
    var checkProviderListener: AuthV4.AuthV4CheckProviderListener? = null
    /**
     * Taken from setup's server answer and read through isRecaptchaEnable.
     */
    private var recaptchaEnabled = false
    /** The application whose activity starts [OnStartListener] watches. */
    private var watchedApp: Application? = null

    /**
     * The list is built on each access, and its order decides which adapter providerOf returns
     * when two share an idpType.
     */
    private val providers: List<AuthV4ProviderAdapter>
        get() = listOf(
            AuthV4ProviderGoogle, AuthV4ProviderGooglePlayGames, AuthV4ProviderAppleSignIn, AuthV4ProviderHive,
            AuthV4ProviderSteam, AuthV4ProviderTelegram, AuthV4ProviderVk, AuthV4ProviderWeverse, AuthV4ProviderX,
            AuthV4ProviderXiaomi
        )

    /** The adapter that signs in with [type], or null for a type this build has none for. */
    fun providerOf(type: ProviderType): AuthV4ProviderAdapter? = providers.firstOrNull { it.idpType == type }

    /**
     * The -2 result used when a provider type has no adapter here.
     */
    fun notSupported(type: ProviderType) =
        ResultAPI(-2, ResultAPI.Code.AuthV4NotSupportedProviderType, "$type is not supported")

    /**
     * The -1 result used when a flow needs a signed-in player and there is none.
     */
    fun notSignedIn() = ResultAPI(-1, ResultAPI.Code.AuthV4NotSignedIn, "No player is signed in")

    fun setup(apiName: String, listener: AuthV4.AuthV4SetupListener?) {
        // Set before the network call starts.
        isInProgressSetup = true
        val forwarder = SetupListenerForwarder(apiName, listener)
        AuthV4Network.setup { result, did, providerTypes, recaptcha ->
            recaptchaEnabled = recaptcha
            // Push starts only after a successful setup, using the recent activity or, when there
            // is none, the init context.
            if (result.isSuccess) PushImpl.initialize(HiveActivity.recentActivity ?: HiveCoreInitializer.initContext)
            // savedAutoLoginEnabled is read when setup answers and tells the caller whether a
            // player is saved for AUTO.
            forwarder.onAuthV4Setup(result, AuthV4Account.savedAutoLoginEnabled(), did, providerTypes)
        }
    }

    fun signIn(apiName: String, providerType: ProviderType, listener: AuthV4.AuthV4SignInListener?) {
        if (isInProgressSign) {
            // A second call during a sign-in gets -3 at once and starts nothing.
            return onSignInFinish(ResultAPI(-3, ResultAPI.Code.AuthV4InProgress, "Sign-in is in progress"), null, apiName, listener)
        }
        // The sign-in coroutine is launched on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch { signInCoroutine(false, providerType, null, apiName, listener) }
    }

    /** Without a saved auto sign-in, a player left from before is dropped before a new sign-in. */
    fun handleSignOutNeeded(reSignIn: Boolean, savedAutoLogin: Boolean): Boolean =
        (!reSignIn && !savedAutoLogin && currentPlayer != null).also { if (it) currentPlayer = null }

    fun isRecaptchaEnable() = recaptchaEnabled

    /** Signs the saved player in again once the server accepts the player's session on this device. */
    suspend fun internalSignInPlayer(playerInfo: AuthV4.PlayerInfo?, fApiName: String, reSignIn: Boolean, listener: AuthV4.AuthV4SignInListener?) {
        LoggerImpl.d(AuthV4.TAG, "[signIn] saved player, reSignIn: $reSignIn")
        // With no saved player the result is -1 and no request is made; otherwise the call waits
        // until DeviceCheckResultListener resumes it.
        val result = if (playerInfo == null) notSignedIn() else
            suspendCancellableCoroutine { AuthV4Network.checkDevice(playerInfo, DeviceCheckResultListener(it)) }
        isInProgressSign = false
        // The player is passed on only when the check succeeds, so a failure saves nothing.
        onSignInFinish(result, playerInfo.takeIf { result.isSuccess }, fApiName, listener)
    }

    fun internalSignInGuest(fApiName: String, token: String?, listener: AuthV4.AuthV4SignInListener?) {
        // A guest sign-in sends no provider data, only the optional token.
        AuthV4Network.signIn(ProviderType.GUEST, null, null, token) { result, player ->
            isInProgressSign = false
            onSignInFinish(result, player, fApiName, listener)
        }
    }

    /** Signs in with the provider's account; its profile is uploaded for the player before the answer. */
    suspend fun signInProvider(fApiName: String, providerType: ProviderType, listener: AuthV4.AuthV4SignInListener?) {
        val provider = providerOf(providerType)
        // Waits for the adapter's login answer; when there is no adapter, login stays null and no
        // login is tried.
        val login = provider?.let { suspendCancellableCoroutine { cont -> it.login(ProviderLoginContinuationListener(cont)) } }
        if (provider == null || login?.isFailure == true) {
            isInProgressSign = false
            // With no adapter the answer is -2; when the login fails, the provider's own failure
            // result is passed on unchanged.
            return onSignInFinish(login ?: notSupported(providerType), null, fApiName, listener)
        }
        AuthV4Network.signIn(providerType, provider.myProviderInfo, provider.userToken, null) { result, player ->
            isInProgressSign = false
            // Without a player there is nothing to upload, so the server's result is reported
            // straight away.
            if (player == null) return@signIn onSignInFinish(result, null, fApiName, listener)
            // The server's sign-in result is reported only after the profile upload listener
            // finishes.
            provider.getProfile(AuthV4UploadProfileListener(provider, player) { onSignInFinish(result, player, fApiName, listener) })
        }
    }

    fun onSignInFinish(result: ResultAPI, playerInfo: AuthV4.PlayerInfo?, fApiName: String, listener: AuthV4.AuthV4SignInListener?) {
        // State changes right away on the calling thread; only the listener call is posted to the
        // main thread.
        if (result.isSuccess && playerInfo != null) setPlayer(playerInfo)
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, result.toString())
            listener?.onAuthV4SignIn(result, playerInfo)
        }
    }

    private fun setPlayer(player: AuthV4.PlayerInfo?) {
        currentPlayer = player
        // Saving null also clears the stored player, so the next start has nothing to sign in with
        // automatically.
        AuthV4Account.writePlayerInfo(player)
        HiveLifecycle.account = HiveLifecycle.HiveAccount("v4", player?.playerId?.toString(), null, player?.did, player?.playerToken)
        if (player != null) PushImpl.onLogin() else PushImpl.onLogout()
    }

    fun signOut(apiName: String, listener: AuthV4.AuthV4SignOutListener?) {
        // Provider logouts are started but not awaited, their results are only logged, and
        // sign-out always reports success.
        providers.filter { it.isLogIn }.forEach { it.logout { result -> LoggerImpl.d(AuthV4.TAG, "${it.idpType} logout: $result") } }
        setPlayer(null)
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, ResultAPI().toString())
            listener?.onAuthV4SignOut(ResultAPI())
        }
    }

    fun connect(apiName: String, providerType: ProviderType, listener: AuthV4.AuthV4ConnectListener?) {
        val player = currentPlayer
        val provider = providerOf(providerType)
        if (player == null || provider == null) {
            val result = if (player == null) notSignedIn() else notSupported(providerType)
            mainLooperHandler.post { listener?.onAuthV4Connect(result, null) }
            return
        }
        // Signs in to the provider first; a failed login is reported without contacting the
        // server.
        provider.login { login ->
            if (login.isFailure) {
                mainLooperHandler.post { listener?.onAuthV4Connect(login, null) }
                return@login
            }
            AuthV4Network.connect(player, provider.myProviderInfo, provider.userToken) { result, conflictPlayer ->
                if (result.isSuccess) player.providerInfoData[providerType] = provider.myProviderInfo.copy()
                // The conflicting player and provider type are also kept in AuthV4HelperLegacy,
                // where resolveConflict reads the type.
                conflictPlayer?.let {
                    recentConflictPlayerInfo = it
                    AuthV4HelperLegacy.conflictPlayerInfo = it
                    AuthV4HelperLegacy.conflictProviderType = providerType
                }
                // Profiles are fetched whether or not the connect succeeded, and
                // ConnectFinishProfileListener reports the connect result.
                getProfile(arrayListOf(player.playerId), ConnectFinishProfileListener(player, apiName, result, listener, conflictPlayer))
            }
        }
    }

    fun resolveConflict(apiName: String, listener: AuthV4.AuthV4ResolveConflictListener) {
        val type = AuthV4HelperLegacy.conflictProviderType
        val provider = type?.let { providerOf(it) }
        // With no recorded conflict type or no adapter for it, success is reported and no logout
        // is made.
        if (provider == null) mainLooperHandler.post { listener.onAuthV4ResolveConflict(ResultAPI()) }
        else provider.logout(ResolveConflictLogoutListener(type, apiName, listener))
    }

    fun getProfile(playerIdList: ArrayList<Long>, listener: AuthV4.AuthV4GetProfileListener) {
        AuthV4Network.ProfileApi.get(currentPlayer, playerIdList) { result, profiles -> listener.onAuthV4GetProfile(result, profiles) }
    }

    fun showProfile(apiName: String, playerId: Long, listener: AuthV4.AuthV4ShowProfileListener) {
        val player = currentPlayer
        if (player == null) {
            mainLooperHandler.post { listener.onAuthV4ShowProfile(notSignedIn()) }
            return
        }
        // Shows the profile web view from inside a HiveUiActivity, built when that activity is
        // created.
        HiveUiActivity.launch(HiveActivity.recentActivity ?: HiveCoreInitializer.initContext, object : OnActivityLifecycle() {
            private lateinit var webViewListener: ShowProfileWebViewListener

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                webViewListener = ShowProfileWebViewListener(player, playerId, activity, apiName, listener)
                AuthV4WebView(activity, AuthV4Network.profileUrl(player, playerId), webViewListener)
            }

            // Back closes the web view as if it had ended with no result, and returning true
            // consumes the back press.
            override fun onBackPressed() = true.also { webViewListener.onWebViewFinish(null) }
        })
    }

    /** Shows the first notice in a popup when asked to and an activity can host it. */
    fun checkMaintenance(apiName: String, isShow: Boolean, blacklist: Boolean, listener: AuthV4.AuthV4MaintenanceListener) {
        AuthV4Network.maintenance(currentPlayer, blacklist) { result, infoList ->
            val target = if (blacklist) BlacklistMaintenanceForwarder(apiName, listener, infoList) else listener
            val activity = HiveActivity.recentActivity as? AppCompatActivity
            val info = infoList.firstOrNull()
            // The popup needs isShow, at least one notice, and a recent activity that is an
            // AppCompatActivity; in every other case the listener is answered directly.
            if (isShow && info != null && activity != null) {
                val model = with(info) {
                    MaintenanceDialog.MaintenanceModel(
                        title, message, message.takeIf { blacklist }, button, action, url, remainingTime, customerButton,
                        customerLink, startDate, endDate, exButtons,
                        if (blacklist) MaintenanceDialog.MaintenanceDialogType.BLACKLIST else MaintenanceDialog.MaintenanceDialogType.DEFAULT
                    )
                }
                // The listener is answered only when the popup is dismissed, through
                // MaintenanceDialogDismissForwarder.
                MaintenanceDialog(activity, model, MaintenanceDialogDismissForwarder(apiName, result, target, infoList)).show()
            } else {
                mainLooperHandler.post { target.onAuthV4Maintenance(result, infoList) }
            }
        }
    }

    fun setProviderChangedListener(listener: AuthV4.AuthV4CheckProviderListener?) {
        checkProviderListener = listener
        // Uses the recent activity's application, or the init context when that is an Application.
        val app = (HiveActivity.recentActivity?.application ?: HiveCoreInitializer.initContext) as? Application
        // Callbacks are registered once per application, so a later call with the same application
        // only swaps the listener.
        if (app == null || app === watchedApp) return
        watchedApp = app
        val onStart = OnStartListener()
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            // Only activity starts are passed on, to OnStartListener.
            override fun onActivityStarted(activity: Activity) = onStart.onStart(activity)
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    fun showAgeGate(useCloseButton: Boolean, listener: AuthV4.AuthV4AgeGateListener) {
        // The age gate is shown on the recent activity, or on the init context when there is none.
        AgeGateCheck.show(HiveActivity.recentActivity ?: HiveCoreInitializer.initContext, useCloseButton, listener)
    }

    /** Forgets the signed-in state kept in memory, e.g. before the game exits for maintenance. */
    fun memoryReset() {
        // Only memory is cleared: the player saved in settings stays, as do the recaptcha flag and
        // checkProviderListener.
        currentPlayer = null
        recentConflictPlayerInfo = null
        recentCustomSignInAuthKey = null
        isInProgressSign = false
        isInProgressSetup = false
    }
}
