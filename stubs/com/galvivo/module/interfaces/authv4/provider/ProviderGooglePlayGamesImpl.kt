// Stand-in for the Google Play Games module: the device's one player, a fresh auth code per sign-in; a test may cancel the next sign-in.
package com.galvivo.module.interfaces.authv4.provider

import android.os.Build
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import java.util.UUID

class ProviderGooglePlayGamesImpl : ProviderGooglePlayGames {
    companion object {
        @JvmField var cancelNext = false
    }

    private val playerId = UUID.nameUUIDFromBytes("playgames/${Build.FINGERPRINT}".toByteArray()).mostSignificantBits.toULong().toString()
    /** The player signed in to Play Games on this device; a test may sign the player out. */
    var authenticated = false
    /** What the player did: recorded events, achievements and scores. */
    val events = HashMap<String, Long>()
    val achievements = HashMap<String, Int>()
    val scores = HashMap<String, Long>()

    override val playGamesServerClientId = "stand-in-server-client"
    override val playGamesRedirectUri = "http://localhost/playgames"

    /**
     * The auth code is made locally from a per-device id and a random UUID, unlike Play Games,
     * which gives a server auth code for the signed-in player.
     */
    private fun authCode() = "$playerId:${UUID.randomUUID()}"

    override fun isAuthenticated(callback: (authCode: String?, failReason: String?) -> Unit) =
        if (authenticated) callback(authCode(), null) else callback(null, "not signed in")

    override fun signIn(callback: (authCode: String?, failReason: String?) -> Unit) {
        if (cancelNext) callback(null, "canceled by user").also { cancelNext = false }
        else callback(authCode(), null).also { authenticated = true }
    }

    override fun lastAuthenticated() = authenticated

    private fun done(listener: ((ResultAPI) -> Unit)?, work: () -> Unit) {
        if (authenticated) work()
        listener?.invoke(if (authenticated) ResultAPI() else ResultAPI(-8, ResultAPI.Code.AuthV4GoogleObjectNotReady, "not signed in"))
    }

    override fun gameStatsRecordEvent(event: AuthV4.GameStatsEvent, listener: ((ResultAPI) -> Unit)?) =
        done(listener) { events.merge(event.eventId, event.value, Long::plus) }

    override fun gameStatsRecordEvents(events: List<AuthV4.GameStatsEvent>, listener: ((ResultAPI) -> Unit)?) =
        done(listener) { events.forEach { this.events.merge(it.eventId, it.value, Long::plus) } }

    override fun gameStatsRequestEventsUpload(listener: ((ResultAPI) -> Unit)?) = done(listener) {}

    override fun achievementsIncrement(id: String, value: Int, listener: ((ResultAPI) -> Unit)?) =
        done(listener) { achievements.merge(id, value, Int::plus) }

    override fun achievementsReveal(id: String, listener: ((ResultAPI) -> Unit)?) = done(listener) { achievements.putIfAbsent(id, 0) }

    override fun achievementsUnlock(id: String, listener: ((ResultAPI) -> Unit)?) = done(listener) { achievements[id] = Int.MAX_VALUE }

    override fun leaderboardsSubmitScore(id: String, score: Long, listener: ((ResultAPI) -> Unit)?) =
        done(listener) { scores.merge(id, score, ::maxOf) }

    override fun showAchievements(listener: ((ResultAPI) -> Unit)?) = done(listener) {}

    override fun showLeaderboards(listener: ((ResultAPI) -> Unit)?) = done(listener) {}
}
