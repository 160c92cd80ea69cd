/*
 * Covers linking another provider to the signed-in player, and what happens when that provider's
 * account already belongs to a different player. Setup leaves the device's Google account owned by
 * googlePlayer while a guest is signed in, so any Google connect or sync from the guest conflicts.
 * The tests follow that conflict from AuthV4.connect into AuthV4Impl.recentConflictPlayerInfo,
 * then through resolveConflict or the conflict screen's buttons. They also check syncAccount and
 * the provider-changed listener that fires when an activity starts.
 */
package com.galvivo.authv4

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.authv4.helper.AuthV4HelperLegacy
import com.galvivo.authv4.provider.AuthV4ProviderGoogle
import com.galvivo.server.PlatformServer
import com.galvivo.service.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthV4ConnectTest {

    private lateinit var game: AppCompatActivity
    private lateinit var googlePlayer: AuthV4.PlayerInfo

    /** The device's Google account belongs to a player of its own; the game is then signed in as a guest. */
    @Before
    fun start() {
        game = startGame()
        // Signing in with Google first ties the device's Google account to a player of its own on
        // the server; that player is the later conflict owner.
        googlePlayer = signIn(ProviderType.GOOGLE).second!!
        await<ResultAPI> { done -> AuthV4.signOut { done(it) } }
        signIn(ProviderType.GUEST)
    }

    @After
    fun stop() = PlatformServer.stop()

    private fun connect(type: ProviderType) = await<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.connect(type) { r, c -> done(r to c) } }

    @Test
    fun connectLinksAFreeAccountAndReportsTheOwnerOfATakenOne() {
        // STEAM is held by no player, so the link succeeds with no conflicting player, and the
        // provider's user id is written into the stored player info.
        val (linked, none) = connect(ProviderType.STEAM)
        assertTrue(linked.isSuccess)
        assertNull(none)
        assertEquals(AuthV4Impl.providerOf(ProviderType.STEAM)!!.userId,
            AuthV4Account.readPlayerInfo()!!.providerInfoData.getValue(ProviderType.STEAM).providerUserId)

        val (conflict, owner) = connect(ProviderType.GOOGLE)
        // Connecting the device's Google account answers error code -11 with AuthV4ConflictPlayer
        // and hands back the owner, which AuthV4Impl also keeps until resolved.
        assertEquals(-11, conflict.errorCode)
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, conflict.code)
        assertEquals(googlePlayer.playerId, owner!!.playerId)
        assertEquals(owner, AuthV4Impl.recentConflictPlayerInfo)

        // Keeping the signed-in player signs the conflicting provider out.
        val resolved = await<ResultAPI> { done -> AuthV4.resolveConflict { done(it) } }
        assertEquals(ResultAPI.Code.Success, resolved.code)
        assertFalse(AuthV4ProviderGoogle.isLogIn)
        assertNull(AuthV4Impl.recentConflictPlayerInfo)
    }

    private fun conflictScreen(): com.galvivo.ui.HiveUiActivity {
        connect(ProviderType.GOOGLE)
        var answer: Pair<ResultAPI, AuthV4.PlayerInfo?>? = null
        // The listener writes into this local; lastAnswer is rebound to a closure over it, so the
        // test can read whatever the screen's buttons later answer.
        AuthV4.Helper.showConflict { r, p -> answer = r to p }
        return game.startedScreen().also { screen ->
            assertTrue(screen.findViewById<TextView>(R.id.hive_helper_conflict_dialog_title).text.contains("Google"))
            lastAnswer = { answer }
        }
    }

    /**
     * Gives null until conflictScreen rebinds it to the answer of the screen it just opened.
     */
    private var lastAnswer: () -> Pair<ResultAPI, AuthV4.PlayerInfo?>? = { null }

    @Test
    fun conflictViewAnswersSwitchKeepOrBackOnce() {
        connect(ProviderType.STEAM) // no longer a guest: the player may switch
        var screen = conflictScreen()
        // Pressing the main button and then the sub button ends in AuthV4PlayerChange with error
        // code -15 and finishes the screen.
        screen.findViewById<TextView>(R.id.hive_helper_conflict_dialog_main_button).performClick()
        screen.findViewById<TextView>(R.id.hive_helper_conflict_dialog_sub_button).performClick()
        assertEquals(ResultAPI.Code.AuthV4PlayerChange, lastAnswer()!!.first.code)
        assertEquals(-15, lastAnswer()!!.first.errorCode)
        assertTrue(screen.isFinishing)

        screen = conflictScreen()
        // The sub button alone keeps the current player and answers Success.
        screen.findViewById<TextView>(R.id.hive_helper_conflict_dialog_sub_button).performClick()
        assertEquals(ResultAPI.Code.Success, lastAnswer()!!.first.code)

        screen = conflictScreen()
        screen.onBackPressedDispatcher.onBackPressed()
        assertEquals(ResultAPI.Code.Success, lastAnswer()!!.first.code)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun syncAccountPassesTheLinkedAccountAndReportsAnotherOnesPlayer() {
        connect(ProviderType.STEAM)
        val same = await<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.Helper.syncAccount(ProviderType.STEAM) { r, p -> done(r to p) } }
        assertTrue(same.first.isSuccess)
        // STEAM was just linked to this player, so the lookup returns the current player itself.
        assertEquals(AuthV4Impl.currentPlayer, same.second)

        // The player is linked to a Google account other than the device's one.
        AuthV4Impl.currentPlayer!!.providerInfoData[ProviderType.GOOGLE] = AuthV4.ProviderInfo(ProviderType.GOOGLE, "someone-else", null)
        // The device's Google account is held by googlePlayer, so the sync reports a conflict with
        // that player and records GOOGLE as the conflicting provider type.
        val other = await<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.Helper.syncAccount(ProviderType.GOOGLE) { r, p -> done(r to p) } }
        assertEquals(ResultAPI.Code.AuthV4ConflictPlayer, other.first.code)
        assertEquals(googlePlayer.playerId, other.second!!.playerId)
        assertEquals(ProviderType.GOOGLE, AuthV4HelperLegacy.conflictProviderType)

        // The device's X account, which no player holds, is given no player by the lookup.
        val free = await<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.Helper.syncAccount(ProviderType.X) { r, p -> done(r to p) } }
        // signIn(X) runs after the sync and yields the player the server binds to the device's X
        // account; the sync result must not carry that id, and it may be null.
        assertNotEquals(signIn(ProviderType.X).second!!.playerId, free.second?.playerId)
    }

    @Test
    fun aChangedGoogleAccountIsReportedWhenAnActivityStarts() {
        val player = signIn(ProviderType.GOOGLE).second!!
        assertEquals(googlePlayer.playerId, player.playerId)
        var reported: AuthV4.ProviderInfo? = null
        AuthV4.setProviderChangedListener { _, info -> reported = info }
        // Starting any activity triggers the comparison with the device's Google account.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertNull("same account: nothing to tell", reported)

        val deviceAccount = AuthV4ProviderGoogle.userId
        // Once the stored user id differs from the device account, the next activity start reports
        // the device account captured before the change.
        AuthV4ProviderGoogle.myProviderInfo.providerUserId = "someone-else"
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(AuthV4.ProviderInfo(ProviderType.GOOGLE, deviceAccount, "stand-in-app"), reported)
        // Cleared because the listener is held by AuthV4 and would otherwise keep firing in later
        // tests.
        AuthV4.setProviderChangedListener(null)
    }
}
