/*
 * Robolectric tests of social requests and social connections, each run against a game that is
 * started and signed in as a guest before the test, with PlatformServer stopped after it. request
 * turns the callback-based SocialHive.request into one call that returns the ResultAPI and JSON
 * together. The Facebook test sets the static pickNext and cancelNext flags on
 * ProviderFacebookImpl before each dialog. The Google tests check the JSON fields that each social
 * type answers with, and check SocialApis.connections to see that the account was linked.
 */
package com.galvivo.socialv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.authv4.await
import com.galvivo.authv4.signIn
import com.galvivo.authv4.startGame
import com.galvivo.module.interfaces.authv4.provider.ProviderFacebookImpl
import com.galvivo.server.PlatformServer
import com.galvivo.server.SocialApis
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SocialV4Test {

    /**
     * Set in start and used to build the "<playerId>/<service>" key that SocialApis.connections is
     * read with.
     */
    private lateinit var player: AuthV4.PlayerInfo

    @Before
    fun start() {
        // startGame runs before signIn; signIn gives a pair whose second part is the player, and
        // the !! makes setup fail at once if sign-in gave no player.
        startGame()
        player = signIn(AuthV4.ProviderType.GUEST).second!!
    }

    @After
    fun stop() = PlatformServer.stop()

    /**
     * await hands the block a done function and returns what is passed to it, so the result and
     * JSON from SocialHive's two-argument callback are packed into one Pair.
     */
    private fun request(service: String, type: String) =
        await<Pair<ResultAPI, JSONObject>> { done -> SocialHive.request(service, type) { r, j -> done(r to j) } }

    @Test
    fun facebookInvitationAnswersThePickedFriendsOrTheCancel() {
        // The Facebook stub reads pickNext in its next dialog and then resets both pickNext and
        // cancelNext, so the second dialog below starts from the defaults except for the cancel
        // set just before it.
        ProviderFacebookImpl.pickNext = listOf("friend-1", "friend-2")
        val (result, json) = request("facebook", "social/show_invitation")
        assertTrue(result.isSuccess)
        assertEquals("facebook", json.getString("service"))
        assertEquals("social/show_invitation", json.getString("type"))
        assertEquals(0, json.getInt("error_code"))
        // Receivers come back in the order they were picked.
        assertEquals("[\"friend-1\",\"friend-2\"]", json.getJSONArray("receivers").toString())

        ProviderFacebookImpl.cancelNext = true
        // A cancelled dialog still reaches the callback, with error_code 2004 in the JSON instead
        // of 0.
        assertEquals(2004, request("facebook", "social/show_invitation").second.getInt("error_code"))
    }

    @Test
    fun googleConnectLinksTheAccountAndAnswersTheSchemes() {
        // connect answers with a JSON string whose uid must match the uid stored for the player
        // under the service name "googleplus", the same name the requests below use.
        val (connect, response) = await<Pair<ResultAPI, String>> { done -> SocialV4.connect(SocialV4.ProviderType.GOOGLE) { r, s -> done(r to s) } }
        assertTrue(connect.toString(), connect.isSuccess)
        val uid = JSONObject(response).getString("uid")
        assertEquals(uid, SocialApis.connections["${player.playerId}/googleplus"])

        // Each call is a separate request, so the token, profile and friends checks each go to the
        // server on their own.
        assertEquals(0, request("googleplus", "social/request_user_token").second.getInt("error_code"))
        assertTrue(request("googleplus", "social/request_user_token").second.getString("token").isNotBlank())
        assertEquals(uid, request("googleplus", "social/request_user_profile").second.getString("uid"))
        assertEquals(0, request("googleplus", "social/request_friends").second.getJSONArray("friends").length())
        assertEquals(1, request("googleplus", "social/is_authorized").second.getInt("is_authorized"))
        // logout answers result 1 and drops the connection, so isConnected and a second
        // is_authorized both turn false.
        assertEquals(1, request("googleplus", "social/logout").second.getInt("result"))
        assertFalse(SocialV4.isConnected(SocialV4.ProviderType.GOOGLE))
        assertEquals(0, request("googleplus", "social/is_authorized").second.getInt("is_authorized"))
    }

    @Test
    fun playGamesGivesItsTokenAndSaysWhatItDoesNotSupport() {
        // requestPlayerId signs in to Play Games and, as the next check shows, counts as a
        // connection for GOOGLE_PLAY_GAMES.
        val (result, response) = await<Pair<ResultAPI, String>> { done -> SocialV4.requestPlayerId { r, s -> done(r to s) } }
        assertTrue(result.isSuccess)
        assertTrue(JSONObject(response).getString("token").isNotBlank())
        assertTrue(SocialV4.isConnected(SocialV4.ProviderType.GOOGLE_PLAY_GAMES))
        assertEquals(0, request("googlepgs", "social/request_user_token").second.getInt("error_code"))
        // For "googlepgs" a token request succeeds, but logout answers error_code -2 rather than a
        // result.
        assertEquals(-2, request("googlepgs", "social/logout").second.getInt("error_code"))
    }
}
