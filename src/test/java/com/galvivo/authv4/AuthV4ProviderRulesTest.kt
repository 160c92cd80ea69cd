/*
 * Checks rules each AuthV4 provider adapter follows: the codes a cancelled sign-in gives, the
 * token and account kept between login and logout, unsupported friend and profile calls, and
 * Google Play Games forwarding. Each provider implementation's cancelNext flag makes its next
 * login cancel. The login and logout extensions turn callbacks into values through await.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.authv4.provider.*
import com.galvivo.module.interfaces.authv4.provider.*
import com.galvivo.server.PlatformServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthV4ProviderRulesTest {

    @Before
    fun start() {
        startGame()
    }

    @After
    fun stop() = PlatformServer.stop()

    private fun AuthV4ProviderAdapter.login() = await<ResultAPI> { done -> login { done(it) } }
    private fun AuthV4ProviderAdapter.logout() = await<ResultAPI> { done -> logout { done(it) } }

    @Test
    fun aCancelledSignInGivesEachProvidersCodeAndKeepsNoAccount() {
        // Each case pairs a provider with the flag that cancels its next login and the code
        // expected; most share AuthV4ProviderLoginCancel, while Apple, membership and Weverse have
        // their own.
        val cases = listOf(
            Triple(AuthV4ProviderAppleSignIn, { ProviderAppleSignInImpl.cancelNext = true }, Code.AuthV4AppleCancel),
            Triple(AuthV4ProviderHive, { ProviderHiveMembershipImpl.cancelNext = true }, Code.AuthV4HIVECancel),
            Triple(AuthV4ProviderSteam, { ProviderSteamImpl.cancelNext = true }, Code.AuthV4ProviderLoginCancel),
            Triple(AuthV4ProviderTelegram, { ProviderTelegramImpl.cancelNext = true }, Code.AuthV4ProviderLoginCancel),
            Triple(AuthV4ProviderVk, { ProviderVkImpl.cancelNext = true }, Code.AuthV4ProviderLoginCancel),
            Triple(AuthV4ProviderWeverse, { ProviderWeverseImpl.cancelNext = true }, Code.AuthV4WeverseLoginCancel),
            Triple(AuthV4ProviderX, { ProviderXImpl.cancelNext = true }, Code.AuthV4ProviderLoginCancel),
            Triple(AuthV4ProviderXiaomi, { ProviderXiaomiImpl.cancelNext = true }, Code.AuthV4ProviderLoginCancel),
        )
        cases.forEach { (provider, cancel, code) ->
            cancel()
            val result = provider.login()
            // The provider name is the assertion message, so a failure in the loop names its
            // provider; every cancel carries error code -6 and leaves the provider signed out.
            assertEquals(provider.idpType.name, -6, result.errorCode)
            assertEquals(provider.idpType.name, code, result.code)
            assertFalse(provider.idpType.name, provider.isLogIn)
        }
        // Xiaomi also puts its own cancel text into errorMessage.
        assertEquals("cancel(-12)", AuthV4ProviderXiaomi.apply { ProviderXiaomiImpl.cancelNext = true }.login().errorMessage)

        ProviderGoogleSignInImpl.cancelNext = true
        // Google starts signed out; its cancel comes back as AuthV4GoogleResponseFailLogin rather
        // than a cancel code, with the reason at the end of the message.
        AuthV4ProviderGoogle.logout()
        val google = AuthV4ProviderGoogle.login()
        assertEquals(Code.AuthV4GoogleResponseFailLogin, google.code)
        assertTrue(google.errorMessage!!.endsWith("-processSignIn failed : canceled by user"))
    }

    @Test
    fun signInStoresTheAccountAndSignOutClearsIt() {
        listOf(AuthV4ProviderTelegram, AuthV4ProviderVk, AuthV4ProviderXiaomi, AuthV4ProviderWeverse, AuthV4ProviderSteam).forEach {
            assertTrue(it.login().isSuccess)
            // Logging in again without logging out still issues a new token, so the two tokens
            // must differ.
            val token = it.userToken
            assertTrue(it.login().isSuccess)
            assertTrue("a fresh token per sign-in", token != it.userToken)
            assertTrue(it.logout().isSuccess)
            assertFalse(it.isLogIn)
            // After logout the token is null, but userId is the empty string rather than null.
            assertNull(it.idpType.name, it.userToken)
            assertEquals("", it.userId)
        }
        assertTrue(AuthV4ProviderVk.login().isSuccess)
        assertEquals("stand-in-client", AuthV4ProviderVk.myProviderInfo.providerAppId)

        // The membership token is the module's session, which ends with the logout.
        assertTrue(AuthV4ProviderHive.login().isSuccess)
        assertTrue(AuthV4ProviderHive.userToken!!.isNotBlank())
        val player = signIn(AuthV4.ProviderType.HIVE).second!!
        // The membership session is fetched from the signed-in player's info while the provider
        // still holds its token; logout then drops it.
        assertTrue(await<ResultAPI> { done -> AuthV4ProviderHive.getMembershipSessionFromPlayerInfo(player) { done(it) } }.isSuccess)
        AuthV4ProviderHive.logout()
        assertNull(AuthV4ProviderHive.userToken)
    }

    @Test
    fun friendsAreNotSupportedAndSomeProvidersHaveNoProfile() {
        listOf(
            AuthV4ProviderGoogle, AuthV4ProviderGooglePlayGames, AuthV4ProviderAppleSignIn, AuthV4ProviderHive, AuthV4ProviderSteam,
            AuthV4ProviderTelegram, AuthV4ProviderVk, AuthV4ProviderWeverse, AuthV4ProviderX, AuthV4ProviderXiaomi
        ).forEach {
            val friends = await<Pair<ResultAPI, Any?>> { done -> it.getFriends { r, f -> done(r to f) } }
            // None of the ten providers supports friends: each answers error code -2 and no list.
            assertEquals(it.idpType.name, -2, friends.first.errorCode)
            assertNull(friends.second)
        }
        listOf(AuthV4ProviderAppleSignIn, AuthV4ProviderSteam, AuthV4ProviderWeverse).forEach {
            assertEquals(-2, await<ResultAPI> { done -> it.getProfile { r -> done(r) } }.errorCode)
        }
        // X, unlike the three above, returns a profile.
        assertTrue(await<ResultAPI> { done -> AuthV4ProviderX.getProfile { r -> done(r) } }.isSuccess)
    }

    private fun playerId() = await<Triple<ResultAPI, String, String>> { done ->
        ProviderGoogle.getGooglePlayerId(object : ProviderGoogle.GooglePlayerIdListener {
            override fun onPlayerIdResult(resultAPI: ResultAPI, googlePlayerId: String, authCode: String) = done(Triple(resultAPI, googlePlayerId, authCode))
        })
    }

    @Test
    fun playGamesGivesThePlayerIdAndForwardsGameCalls() {
        // The module instance is taken from HiveModuleManager by class name, so its authenticated
        // flag, events and scores can be set and read directly.
        val module = com.galvivo.module.HiveModuleManager.getHiveModule(ProviderGooglePlayGames::class.java.name) as ProviderGooglePlayGamesImpl
        module.authenticated = false
        val notReady = await<ResultAPI> { done -> AuthV4.Helper.recordEvent(AuthV4.GameStatsEvent("win")) { r, _ -> done(r) } }
        // With the module not authenticated, a stats call is refused with
        // AuthV4GoogleObjectNotReady before any sign-in.
        assertEquals(Code.AuthV4GoogleObjectNotReady, notReady.code)

        assertTrue(signIn(AuthV4.ProviderType.GOOGLE_PLAY_GAMES).first.isSuccess)
        val id = playerId()
        assertTrue(id.first.isSuccess)
        assertEquals(AuthV4ProviderGooglePlayGames.userId, id.second)
        // The auth code begins with the Play Games player id followed by a colon.
        assertTrue(id.third.startsWith(id.second + ":"))

        assertTrue(await<ResultAPI> { done -> AuthV4.Helper.recordEvents(listOf(AuthV4.GameStatsEvent("win", 2))) { r, _ -> done(r) } }.isSuccess)
        assertTrue(await<ResultAPI> { done -> AuthV4.Helper.requestEventsUpload { r, _ -> done(r) } }.isSuccess)
        assertTrue(await<ResultAPI> { done ->
            ProviderGoogle.achievementsUnlock("first", object : ProviderGoogle.GoogleAchievementsListener {
                override fun onAchievementsResult(resultAPI: ResultAPI) = done(resultAPI)
            })
        }.isSuccess)
        assertTrue(await<ResultAPI> { done ->
            ProviderGoogle.leaderboardsSubmitScore("board", 42, object : ProviderGoogle.GoogleLeaderboardsListener {
                override fun onLeaderboardsResult(resultAPI: ResultAPI) = done(resultAPI)
            })
        }.isSuccess)
        // The forwarded event count and score end up in the module's maps under their names.
        assertEquals(2L, module.events["win"])
        assertEquals(42L, module.scores["board"])

        // Without the server the code cannot be exchanged: no player id, not the one of the last sign-in.
        PlatformServer.stop()
        val offline = playerId()
        assertEquals(Code.AuthV4GoogleNotSupported, offline.first.code)
        assertEquals("", offline.second)
    }
}
