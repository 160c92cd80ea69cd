/*
 * Exposes static Google Play Games operations (player ID lookup, achievements and leaderboards)
 * that forward to a provider module looked up once from HiveModuleManager. The achievement and
 * leaderboard calls share one shape: log the call, then forward with a callback that relays the
 * provider's result to the listener, or forward without one when no listener is given. If the
 * module is absent, a listener gets a -8 result with a code specific to that operation, while a
 * call without a listener does nothing. getGooglePlayerId chains two asynchronous steps: it gets
 * the player ID from AuthV4ProviderGooglePlayGames, then an auth code from the provider module.
 * The return log marks the method's return, not the arrival of the listener's result.
 */
package com.galvivo

import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderGooglePlayGames

/**
 * HIVE Google SDK
 */
object ProviderGoogle {
    /**
     * Log tag taken from the runtime class's simple name and used by every log line in this
     * object.
     */
    @JvmStatic
    val TAG: String = this::class.java.simpleName

    /**
     * Get the Google Play Games player ID for this player.
     *
     */
    @JvmStatic
    fun getGooglePlayerId(listener: GooglePlayerIdListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // The auth code is requested only inside the player ID callback, so both values are
        // available together for the single success check below.
        AuthV4ProviderGooglePlayGames.getPlayerId { idResult, googlePlayerId, _ ->
            googlePlayGames?.isAuthenticated { authCode, msg ->
                if (idResult.isSuccess && !googlePlayerId.isNullOrBlank() && authCode != null) {
                    // Reached only when all three hold: a successful ID result, a non-blank ID and
                    // a non-null auth code. For example, a successful result with an empty ID
                    // still takes the failure branch.
                    listener?.onPlayerIdResult(ResultAPI(), googlePlayerId, authCode)
                } else {
                    // Any failed condition reports AuthV4GoogleNotSupported with the provider's
                    // message, and empty strings for both the ID and the auth code.
                    listener?.onPlayerIdResult(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleNotSupported, msg), "", "")
                }
            } ?: run {
                // Runs when the provider module is absent, so the listener still gets a result,
                // but without a message.
                LoggerImpl.i(TAG, "AuthV4 provider is not initialize.")
                listener?.onPlayerIdResult(ResultAPI(-8, ResultAPI.Code.AuthV4GoogleNotSupported), "", "")
            }
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsIncrement(incrementalAchievementId: String, value: Int, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "incrementalAchievementId = $incrementalAchievementId, value = $value")
        // The elvis branch runs when the safe call yields null, as it does when googlePlayGames is
        // null, so the listener is not left waiting.
        listener?.let { l ->
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value) { result ->
                l.onAchievementsResult(result)
            } ?: l.onAchievementsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsIncrement)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            // Without a listener the call is fire-and-forget, and a missing module is skipped
            // without any log or result.
            googlePlayGames?.achievementsIncrement(incrementalAchievementId, value)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsReveal(achievementId: String, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        listener?.let { l ->
            googlePlayGames?.achievementsReveal(achievementId) { result ->
                l.onAchievementsResult(result)
            } ?: l.onAchievementsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsReveal)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            googlePlayGames?.achievementsReveal(achievementId)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun achievementsUnlock(achievementId: String, listener: GoogleAchievementsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "achievementId = $achievementId")
        listener?.let { l ->
            googlePlayGames?.achievementsUnlock(achievementId) { result ->
                l.onAchievementsResult(result)
            } ?: l.onAchievementsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailAchievementsUnlock)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            googlePlayGames?.achievementsUnlock(achievementId)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @JvmOverloads
    fun leaderboardsSubmitScore(leaderboardId: String, score: Long, listener: GoogleLeaderboardsListener? = null) {
        LoggerImpl.apiCalledLog(TAG, "leaderboardId = $leaderboardId, score = $score")
        // Follows the same listener and no-listener split as achievementsIncrement, with its own
        // failure code for submitting a score.
        listener?.let { l ->
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score) { result ->
                l.onLeaderboardsResult(result)
            } ?: l.onLeaderboardsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailLeaderboardsSubmitScore)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            googlePlayGames?.leaderboardsSubmitScore(leaderboardId, score)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Show the game achievements interface.
     *
     * @param listener listener for receive result
     * @see GoogleAchievementsListener
     */
    @JvmStatic
    fun showAchievements(listener: GoogleAchievementsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Showing the UI uses the same fallback pattern, and its failure code is specific to
        // showing achievements.
        listener?.let { l ->
            googlePlayGames?.showAchievements { result ->
                l.onAchievementsResult(result)
            } ?: l.onAchievementsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowAchievements)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            googlePlayGames?.showAchievements()
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Show the game leaderboards interface.
     *
     * @param listener listener for receive result
     * @see GoogleLeaderboardsListener
     */
    @JvmStatic
    fun showLeaderboards(listener: GoogleLeaderboardsListener?) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        listener?.let { l ->
            googlePlayGames?.showLeaderboards { result ->
                l.onLeaderboardsResult(result)
            } ?: l.onLeaderboardsResult(
                ResultAPI(-8, ResultAPI.Code.AuthV4GoogleResponseFailShowLeaderboards)
                    .also { LoggerImpl.i(TAG, "Game provider is not initialize.") }
            )
        } ?: run {
            googlePlayGames?.showLeaderboards()
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Receives the player ID and auth code, which are both empty strings whenever the result is a
     * failure.
     */
    interface GooglePlayerIdListener {
        fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String)
    }

    /**
     * Resolved on first access and then cached by lazy. If the module is missing or is not a
     * ProviderGooglePlayGames, the safe cast caches null, so every later call takes its
     * not-initialized path.
     */
    private val googlePlayGames: ProviderGooglePlayGames? by lazy {
        HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as? ProviderGooglePlayGames
    }

    interface GoogleAchievementsListener {
        fun onAchievementsResult(resultAPI: ResultAPI)
    }

    interface GoogleLeaderboardsListener {
        fun onLeaderboardsResult(resultAPI: ResultAPI)
    }
}
