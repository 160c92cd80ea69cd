package com.galvivo.module.interfaces.authv4.provider

import com.galvivo.AuthV4
import com.galvivo.ResultAPI

/** Google Play Games: sign-in gives a server auth code; achievements, leaderboards and game stats. */
interface ProviderGooglePlayGames {
    val playGamesServerClientId: String?
    val playGamesRedirectUri: String?

    /** Without any UI: the auth code of the player signed in already, or null with the reason. */
    fun isAuthenticated(callback: (authCode: String?, failReason: String?) -> Unit)

    fun signIn(callback: (authCode: String?, failReason: String?) -> Unit)

    fun lastAuthenticated(): Boolean

    fun gameStatsRecordEvent(event: AuthV4.GameStatsEvent, listener: ((ResultAPI) -> Unit)? = null)

    fun gameStatsRecordEvents(events: List<AuthV4.GameStatsEvent>, listener: ((ResultAPI) -> Unit)? = null)

    fun gameStatsRequestEventsUpload(listener: ((ResultAPI) -> Unit)? = null)

    fun achievementsIncrement(id: String, value: Int, listener: ((ResultAPI) -> Unit)? = null)

    fun achievementsReveal(id: String, listener: ((ResultAPI) -> Unit)? = null)

    fun achievementsUnlock(id: String, listener: ((ResultAPI) -> Unit)? = null)

    fun leaderboardsSubmitScore(id: String, score: Long, listener: ((ResultAPI) -> Unit)? = null)

    fun showAchievements(listener: ((ResultAPI) -> Unit)? = null)

    fun showLeaderboards(listener: ((ResultAPI) -> Unit)? = null)
}
