package com.galvivo.push

import android.app.Activity
import android.os.Looper
import com.galvivo.Configuration
import com.galvivo.base.Property
import com.galvivo.server.PlatformServer
import com.galvivo.server.PushApis
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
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
        Configuration.setContext(app)
        HiveLifecycle.account = HiveLifecycle.HiveAccount("v4", "player-1", "uid-1", "did-1", "oauth-1")
    }

    @After
    fun tearDown() {
        PlatformServer.stop()
        CoreConfiguration.ageGateU13 = false
    }

    private fun sentLogs() = PlatformServer.received.filter { it.api == "push/tokens" }
        .map { it.body.getJSONObject("log").getString("msg") }

    /** Runs the server exchanges and the main-thread callbacks until [done]. */
    private fun runUntil(done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(done())
    }

    @Test
    fun initializeRegistersTheFcmTokenButNotUnderTheAgeGate() {
        PushImpl.initialize(app)
        runUntil { sentLogs().isNotEmpty() }
        val sent = PlatformServer.received.last { it.api == "push/tokens" }
        val body: JSONObject = sent.body
        assertEquals(Property.INSTANCE.getValue(PushKeys.REGID_FCM), body.getString("token"))
        assertTrue(body.getString("token").isNotBlank())
        assertEquals(PushApis.SENDER_ID, body.getString("senderId"))
        assertEquals("google", body.getString("market"))
        assertEquals("player-1", body.getJSONObject("identifier").getString("playerId"))
        assertEquals("Bearer oauth-1", sent.authorization)

        CoreConfiguration.ageGateU13 = true
        PushImpl.onLogin()
        CoreConfiguration.ageGateU13 = false
        PushImpl.onLogout()
        runUntil { "logout" in sentLogs() }
        assertEquals(listOf("initialize", "logout"), sentLogs())
    }

    @Test
    fun registrationWithoutAnyIdentifierIsRetriedWhenAnActivityStarts() {
        HiveLifecycle.account = HiveLifecycle.HiveAccount()
        HiveLifecycle.did = null
        Property.INSTANCE.setValue(PushKeys.REGID_FCM, "")
        PushImpl.initialize(app)
        runUntil { !Property.INSTANCE.getValue(PushKeys.REGID_FCM).isNullOrBlank() }
        assertTrue(sentLogs().isEmpty())

        HiveLifecycle.account = HiveLifecycle.HiveAccount(uid = "uid-2")
        PushImpl.onStart(Robolectric.buildActivity(Activity::class.java).get())
        runUntil { sentLogs().isNotEmpty() }
        assertEquals(listOf("resume"), sentLogs())
    }
}
