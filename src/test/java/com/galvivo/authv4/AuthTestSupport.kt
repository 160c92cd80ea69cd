package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.server.AuthApis
import com.galvivo.server.PlatformServer
import com.galvivo.ui.HiveUiActivity
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [condition] holds (the server answers on another thread). */
fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
    assertTrue("no answer", condition())
}

/** Runs the main looper until [start]'s callback has answered, and gives the answer. */
fun <T> await(start: ((T) -> Unit) -> Unit): T {
    val box = mutableListOf<T>()
    start { box += it }
    awaitUntil { box.isNotEmpty() }
    return box[0]
}

/** Plays the game: its activity, the SDK set up against the server stand-in, no one signed in. */
fun startGame(): AppCompatActivity {
    PlatformServer.start()
    AuthApis.reset()
    val game = Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(com.galvivo.ui.R.style.HiveTheme) }.setup().get()
    Configuration.setContext(game)
    HiveActivity.recentActivity = game
    await<ResultAPI> { done -> AuthV4.signOut { done(it) } }
    await<ResultAPI> { done -> AuthV4.setup { r, _, _, _ -> done(r) } }
    return game
}

fun signIn(type: AuthV4.ProviderType) = await<Pair<ResultAPI, AuthV4.PlayerInfo?>> { done -> AuthV4.signIn(type) { r, p -> done(r to p) } }

/** The SDK screen [this] activity started, created as the system would. */
fun Activity.startedScreenController(): ActivityController<HiveUiActivity> {
    shadowOf(Looper.getMainLooper()).idle()
    val intent: Intent = shadowOf(this).nextStartedActivity
    return Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup()
}

fun Activity.startedScreen(): HiveUiActivity = startedScreenController().get()

fun idle() = shadowOf(Looper.getMainLooper()).idle()
