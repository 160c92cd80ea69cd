/*
 * Drives AuthV4 sign-in end to end under Robolectric against the in-process PlatformServer. Each
 * case starts the game in start(), calls the asynchronous AuthV4 API and blocks on its callback
 * through await, and stop() shuts the server down afterwards. The cases check that a player is
 * recovered after memoryReset from what sign-in saved, and that a session replaced on another
 * device is refused on auto sign-in. They also check that recaptcha is used when the server asks
 * for it, that every listed provider signs in and out, and that provider failures reach the
 * listener with their codes.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.AuthV4.ProviderType
import com.galvivo.ResultAPI
import com.galvivo.module.interfaces.authv4.GoogleRecaptchaImpl
import com.galvivo.module.interfaces.authv4.provider.ProviderSteamImpl
import com.galvivo.server.AuthApis
import com.galvivo.server.PlatformServer
import com.galvivo.standalone.HiveLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AuthV4SignInTest {

    /**
     * Every case begins from a started game, and the matching stop() runs after it even when an
     * assertion fails, so no server outlives its case.
     */
    @Before
    fun start() {
        startGame()
    }

    @After
    fun stop() = PlatformServer.stop()

    @Test
    fun setupGuestSignInAndAutoSignInOfTheSavedPlayer() {
        // Setup reports its result, the device id and the provider types on offer; the second
        // callback argument is not used here.
        val (setup, did, types) = await<Triple<ResultAPI, String?, List<ProviderType>?>> { done ->
            AuthV4.setup { r, _, d, t -> done(Triple(r, d, t)) }
        }
        assertTrue(setup.isSuccess)
        assertEquals(HiveLifecycle.did, did)
        // The list is forced non-null with !!, so a setup that returns no provider list fails here
        // with an exception rather than an assertion message.
        assertTrue(ProviderType.STEAM in types!!)
        // Setup must have cleared its in-progress flag by the time its callback runs.
        assertFalse(AuthV4Impl.isInProgressSetup)

        val (guest, player) = signIn(ProviderType.GUEST)
        assertTrue(guest.toString(), guest.isSuccess)
        // The signed-in player's id, as a string, becomes the vid of the account that
        // HiveLifecycle holds.
        assertEquals(player!!.playerId.toString(), HiveLifecycle.account.vid)
        // A second guest sign-in on the same device returns the same player rather than creating a
        // new one.
        assertEquals(player.playerId, signIn(ProviderType.GUEST).second!!.playerId)

        AuthV4Impl.memoryReset() // the game starts again
        // With memory cleared, AUTO can only reach the same player id through the player info that
        // the earlier sign-in saved.
        val (auto, again) = signIn(ProviderType.AUTO)
        assertTrue(auto.isSuccess)
        assertEquals(player.playerId, again!!.playerId)

        // Signing out removes the saved player, so AUTO then has nothing to restore, fails with
        // AuthV4NotSignedIn and gives a null player.
        await<ResultAPI> { done -> AuthV4.signOut { done(it) } }
        val (none, nobody) = signIn(ProviderType.AUTO)
        assertEquals(ResultAPI.Code.AuthV4NotSignedIn, none.code)
        assertNull(nobody)
    }

    @Test
    fun autoSignInFailsOnceThePlayerSignedInElsewhere() {
        // The first device's player, including its token, is kept so that it can be written back
        // later as stale data.
        val player = signIn(ProviderType.GOOGLE).second!!
        val firstDevice = HiveLifecycle.did
        HiveLifecycle.did = "second-device" // the same account signs in on a second device
        assertNotEquals(player.playerToken, signIn(ProviderType.GOOGLE).second!!.playerToken) // a fresh session
        AuthV4Impl.memoryReset()
        assertTrue("the second device is let in", signIn(ProviderType.AUTO).first.isSuccess)
        HiveLifecycle.did = firstDevice
        AuthV4Account.writePlayerInfo(player) // the older session, as the first device keeps it
        AuthV4Impl.memoryReset()
        // With the older token back on the first device, the server refuses the AUTO sign-in, and
        // the failure surfaces as AuthV4ServerResponseError.
        assertEquals(ResultAPI.Code.AuthV4ServerResponseError, signIn(ProviderType.AUTO).first.code)
    }

    @Test
    fun guestSignInTakesTheRecaptchaTokenWhenTheServerAsksForIt() {
        // The server's recaptcha flag is set before setup, so setup reads it and isRecaptchaEnable
        // turns true.
        AuthApis.recaptchaEnabled = true
        await<ResultAPI> { done -> AuthV4.setup { r, _, _, _ -> done(r) } }
        assertTrue(AuthV4Impl.isRecaptchaEnable())
        assertTrue(signIn(ProviderType.GUEST).first.isSuccess)
        // failNext makes the next recaptcha token fail, and the guest sign-in that follows is
        // reported as AuthV4ServerResponseError.
        GoogleRecaptchaImpl.failNext = true
        assertEquals(ResultAPI.Code.AuthV4ServerResponseError, signIn(ProviderType.GUEST).first.code)
    }

    @Test
    fun eachProviderSignsInUploadsItsProfileAndSignsOut() {
        // Ten provider types are signed in one after another within a single game session.
        val types = listOf(
            ProviderType.GOOGLE, ProviderType.GOOGLE_PLAY_GAMES, ProviderType.SIGNIN_APPLE, ProviderType.HIVE, ProviderType.STEAM,
            ProviderType.TELEGRAM, ProviderType.VK, ProviderType.WEVERSE, ProviderType.X, ProviderType.XIAOMI
        )
        // Each pass signs in with one type and yields that player's id, so the list ends with one
        // id per type.
        val ids = types.map { type ->
            val (result, player) = signIn(type)
            assertTrue("$type $result", result.isSuccess)
            val provider = AuthV4Impl.providerOf(type)!!
            // The provider object itself must report being logged in and must hold a non-blank
            // user token.
            assertTrue(type.name, provider.isLogIn && provider.userToken!!.isNotBlank())
            // The player's provider info for this type carries the provider's own user id.
            assertEquals(provider.userId, player!!.providerInfoData.getValue(type).providerUserId)
            // The profile is fetched for this player alone, so profile!![0] is its only expected
            // entry.
            val profile = await<ArrayList<AuthV4.ProfileInfo>?> { done -> AuthV4.getProfile(arrayListOf(player.playerId)) { _, l -> done(l) } }
            // An empty provider user name is compared as null, so such a provider is expected to
            // leave the profile's playerName null.
            assertEquals(type.name, provider.userName?.ifEmpty { null }, profile!![0].playerName)
            assertEquals(player.playerId, signIn(type).second!!.playerId) // the account stays with its player
            player.playerId
        }
        // Every provider produced a different player, so the set of ids is as large as the list of
        // types.
        assertEquals(types.size, ids.toSet().size)

        await<ResultAPI> { done -> AuthV4.signOut { done(it) } }
        // Pending work runs before the checks, so each provider's log-out is visible to the
        // assertions below.
        idle()
        types.forEach { assertFalse(it.name, AuthV4Impl.providerOf(it)!!.isLogIn) }
        assertNull(AuthV4Account.readPlayerInfo())
    }

    @Test
    fun providerFailuresReachTheSignInListener() {
        // cancelNext makes the next Steam login cancel. The listener gets AuthV4ProviderLoginError
        // with error code -8 and no player.
        ProviderSteamImpl.cancelNext = true
        val (cancel, nobody) = signIn(ProviderType.STEAM)
        assertEquals(-8, cancel.errorCode)
        assertEquals(ResultAPI.Code.AuthV4ProviderLoginError, cancel.code)
        assertNull(nobody)
        // A failed provider login must also release the sign-in in-progress flag.
        assertFalse(AuthV4Impl.isInProgressSign)

        // FACEBOOK is refused as AuthV4NotSupportedProviderType before any provider login happens.
        val facebook = signIn(ProviderType.FACEBOOK).first
        assertEquals(ResultAPI.Code.AuthV4NotSupportedProviderType, facebook.code)
    }
}
