/*
 * Robolectric tests of the push side: the activity a notification tap opens, and the action
 * receiver with the work it schedules. tap builds NotificationMessage with the given extras, as a
 * tap on a notification would. The tests then check the intent it starts, the target it caches and
 * the open it reports to the PlatformServer. The action test sets up an online network, starts the
 * androidx.startup initializers, posts a grouped notification with its summary, and catches the
 * worker's request on a local HTTP server.
 */
package com.galvivo.push

import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkInfo
import android.os.Looper
import androidx.core.app.NotificationCompat
import androidx.startup.InitializationProvider
import com.galvivo.push.action.PushActionReceiver
import com.galvivo.push.data.CachedPushActiveAppData
import com.galvivo.server.PlatformServer
import com.galvivo.ui.HiveUiActivity
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowNetworkInfo
import strings.ComponentExtraKeys
import strings.LaunchIntentStrings
import strings.PushExtraKeys
import strings.UriActions
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PushNotificationTest {

    private val app = RuntimeEnvironment.getApplication()

    private fun tap(extras: Intent) =
        Robolectric.buildActivity(NotificationMessage::class.java, extras.setClass(app, NotificationMessage::class.java)).setup().get()

    @Test
    fun tapOpensTheTargetAndReportsTheOpen() {
        // Only this test reports an open, so the server runs here alone, and finally stops it even
        // when an assertion fails.
        PlatformServer.start()
        try {
            // Registering an exported activity in the shadow package manager lets the target class
            // named in the extras resolve.
            val game = ActivityInfo().apply { packageName = app.packageName; name = "com.galvivo.ui.GameActivity"; exported = true }
            shadowOf(app.packageManager).addOrUpdateActivity(game)
            val activity = tap(Intent()
                .putExtra(PushExtraKeys.opensKey(), """{"pushId":"p-1","nid":7}""")
                .putExtra(ComponentExtraKeys.targetClassKey(), game.name))

            // The tap activity finishes itself after it hands on to the target.
            assertTrue(activity.isFinishing)
            val launch = shadowOf(app).nextStartedActivity
            assertEquals(ComponentName(app.packageName, game.name), launch.component)
            assertEquals(LaunchIntentStrings.launchAction(), launch.action)
            assertTrue(launch.hasCategory(LaunchIntentStrings.launchCategory()))
            // The target class is also kept in CachedPushActiveAppData.
            assertEquals(game.name, CachedPushActiveAppData.data?.getString(ComponentExtraKeys.targetClassKey()))

            val deadline = System.currentTimeMillis() + 10_000
            // The open report is sent from another thread, so this polls for up to 10 s of wall
            // time.
            while (PlatformServer.received.none { it.api == "push/opens" } && System.currentTimeMillis() < deadline) Thread.sleep(5)
            // single also checks that the open was reported exactly once.
            val open = PlatformServer.received.single { it.api == "push/opens" }.body
            assertEquals("p-1", open.getString("pushId"))
            assertEquals(7, open.getInt("nid"))
        } finally {
            PlatformServer.stop()
        }
    }

    @Test
    fun webLinkOpensItsUrlAndAHiddenOwnComponentIsNotLaunched() {
        // The part of the link after the web: prefix becomes the data of the started intent.
        tap(Intent().putExtra(PushExtraKeys.linkKey(), "web:https://example.com/event"))
        val web = shadowOf(app).nextStartedActivity
        assertEquals(UriActions.uriAction(), web.action)
        assertEquals("https://example.com/event", web.dataString)

        tap(Intent().putExtra(ComponentExtraKeys.targetClassKey(), HiveUiActivity::class.java.name))
        // A target naming the SDK's own HiveUiActivity starts nothing.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun actionCancelsItsNotificationAndTheWorkerRequestsTheUrl() {
        val hits = LinkedBlockingQueue<String>()
        // Port 0 lets the system pick a free loopback port. The handler records the path and
        // query, then answers 200 with no body (length -1).
        val site = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { hits.add(it.requestURI.toString()); it.sendResponseHeaders(200, -1); it.close() }
            start()
        }
        try {
            // The device is online: the worker waits for a validated connection.
            val connectivity = app.getSystemService(ConnectivityManager::class.java)
            // An active Wi-Fi network that is connected and validated, so a worker that needs a
            // connection may run.
            shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
            shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
                .also { shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) })
            // Running the androidx.startup provider runs its registered initializers,
            // WorkManager's among them, as an app start would.
            Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
            val notifications = app.getSystemService(NotificationManager::class.java)
            // Both notifications share group g-1. The summary takes the group name's hashCode as
            // its id, so the test can find it among the active notifications.
            fun post(id: Int, summary: Boolean) = notifications.notify(id, NotificationCompat.Builder(app, "push")
                .setSmallIcon(android.R.drawable.ic_dialog_info).setGroup("g-1").setGroupSummary(summary).build())
            post(5, false)
            post("g-1".hashCode(), true)

            // The broadcast names notification 5, its group, a CURL action and a URL on the local
            // server.
            app.sendBroadcast(Intent(app, PushActionReceiver::class.java)
                .putExtra("noticeID", 5).putExtra("groupId", "g-1").putExtra("actionType", "CURL")
                .putExtra("action", "http://127.0.0.1:${site.address.port}/act?id=5"))
            shadowOf(Looper.getMainLooper()).idle()
            // After one idle only notification 5 is gone, and the summary is still active.
            assertEquals(listOf("g-1".hashCode()), notifications.activeNotifications.map { it.id })
            // The summary left alone in its group goes too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            assertTrue(notifications.activeNotifications.isEmpty())

            // WorkManager hands constraint changes over on the main thread.
            var hit: String? = null
            val deadline = System.currentTimeMillis() + 10_000
            while (hit == null && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle()
                hit = hits.poll(10, TimeUnit.MILLISECONDS)
            }
            // The worker requested exactly the path and query given in the action.
            assertEquals("/act?id=5", hit)
        } finally {
            // stop(0) closes the server at once, without waiting for exchanges still open.
            site.stop(0)
        }
    }
}
