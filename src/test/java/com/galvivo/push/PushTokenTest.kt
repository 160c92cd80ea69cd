/*
 * Tests of push token registration against the PlatformServer. Each registration is a push/tokens
 * request whose log.msg names what caused it: initialize, login, resume or setRemotePush. setUp
 * starts the server, resets its auth state and gives Configuration the application. tearDown
 * clears the age gate and the app and server ids that some tests set. runUntil runs the main
 * looper while server exchanges finish on other threads, and the tests then read the recorded
 * request bodies.
 */
package com.galvivo.push

import android.app.Activity
import android.os.Looper
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.server.AuthApis
import com.galvivo.server.PlatformServer
import com.galvivo.server.PushApis
import com.galvivo.standalone.HiveLifecycle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.galvivo.core.Configuration as CoreConfiguration

@RunWith(RobolectricTestRunner::class)
class PushTokenTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        PlatformServer.start()
        AuthApis.reset()
        // The context is set before any AuthV4 or Push call in a test.
        Configuration.setContext(app)
    }

    @After
    fun tearDown() {
        PlatformServer.stop()
        CoreConfiguration.ageGateU13 = false
        ConfigurationImpl.appId = null
        ConfigurationImpl.serverId = null
    }

    /**
     * The log.msg of each token request, in the order the server received them.
     */
    private fun sentLogs() = PlatformServer.received.filter { it.api == "push/tokens" }
        .map { it.body.getJSONObject("log").getString("msg") }

    /** Runs the server exchanges and the main-thread callbacks until [done]. */
    private fun runUntil(done: () -> Boolean) {
        // Waits up to 10 s of wall time, idling the main looper and then sleeping 5 ms. The final
        // assert turns a timeout into a failure.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    @Test
    fun setupAndSignInRegisterTheFcmTokenButNotUnderTheAgeGate() {
        AuthV4.setup(null)
        runUntil { "initialize" in sentLogs() }
        val setup = PlatformServer.received.last { it.api == "push/tokens" }.body
        // The token sent is the FCM token the SDK stored under REGID_FCM.
        assertEquals(Property.INSTANCE.getValue(PushKeys.REGID_FCM), setup.getString("token"))
        assertTrue(setup.getString("token").isNotBlank())
        // The body also carries the sender id, google as the market, and the device id from
        // HiveLifecycle.
        assertEquals(PushApis.SENDER_ID, setup.getString("senderId"))
        assertEquals("google", setup.getString("market"))
        assertEquals(HiveLifecycle.did, setup.getJSONObject("identifier").getString("did"))

        var player: AuthV4.PlayerInfo? = null
        AuthV4.signIn(AuthV4.ProviderType.GUEST) { _, p -> player = p }
        runUntil { "login" in sentLogs() }
        val login = PlatformServer.received.last { it.api == "push/tokens" }
        // The login registration names the player that guest sign-in returned and authorizes with
        // that player's token as a Bearer token.
        assertEquals(player!!.playerId.toString(), login.body.getJSONObject("identifier").getString("playerId"))
        assertEquals("Bearer ${player!!.playerToken}", login.authorization)

        // The sign-out runs with the age gate on, and the gate is off again before the next
        // sign-in.
        CoreConfiguration.ageGateU13 = true
        AuthV4.signOut(null)
        CoreConfiguration.ageGateU13 = false
        AuthV4.signIn(AuthV4.ProviderType.GUEST, null)
        runUntil { sentLogs().count { it == "login" } == 2 }
        // Exactly these three logs mean the sign-out under the gate sent no token request, while
        // the later sign-in sent the second login.
        assertEquals(listOf("initialize", "login", "login"), sentLogs())
    }

    @Test
    fun registrationWithoutAnyIdentifierIsRetriedWhenAnActivityStarts() {
        // With an empty account, no device id and no stored token, initialize fetches and stores a
        // token but sends no registration.
        HiveLifecycle.account = HiveLifecycle.HiveAccount()
        HiveLifecycle.did = null
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "")
        PushImpl.initialize(app)
        runUntil { !Property.INSTANCE.getValue(PushKeys.REGID_FCM).isNullOrBlank() }
        assertTrue(sentLogs().isEmpty())

        HiveLifecycle.account = HiveLifecycle.HiveAccount(uid = "uid-2")
        // Once the account has a uid, the start of any activity retries the registration, logged
        // as resume. The activity is only built, not set up, and onStart is called on it directly.
        PushImpl.onStart(Robolectric.buildActivity(Activity::class.java).get())
        runUntil { sentLogs().isNotEmpty() }
        assertEquals(listOf("resume"), sentLogs())
    }

    @Test
    fun theAgreementTheGameSetsIsRegisteredAndSentAgainAtTheNextLogin() {
        AuthV4.setup(null)
        runUntil { "initialize" in sentLogs() }
        Push.setRemotePush(Push.RemotePush(isAgreeNotice = true, isAgreeNight = false))
        runUntil { "setRemotePush" in sentLogs() }
        AuthV4.signIn(AuthV4.ProviderType.GUEST, null)
        runUntil { "login" in sentLogs() }
        // Maps each log.msg to the notice and night values joined together. For true and false the
        // server got 1 and 0, which gives "10". If a msg repeats, associate keeps the last one.
        val agreements = PlatformServer.received.filter { it.api == "push/tokens" }.associate { sent ->
            sent.body.getJSONObject("log").getString("msg") to sent.body.getJSONObject("agreement").let { "${it["notice"]}${it["night"]}" }
        }
        assertEquals("10", agreements["setRemotePush"])
        // The login registration sends the agreement set earlier again.
        assertEquals("10", agreements["login"])
    }

    @Test
    fun theAppIdAndServerIdTheGameSetsReachThePushServer() {
        Configuration.setAppId("com.galvivo.game")
        Configuration.setServerId("server-1")
        AuthV4.setup(null)
        runUntil { "initialize" in sentLogs() }
        // This local app is the body's app object and hides the test's Application field within
        // this test.
        val app = PlatformServer.received.last { it.api == "push/tokens" }.body.getJSONObject("app")
        assertEquals("com.galvivo.game", app.getString("appid"))
        assertEquals("server-1", app.getString("server_id"))
    }
}
