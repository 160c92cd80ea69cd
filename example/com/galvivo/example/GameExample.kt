/*
 * Runs a scripted session against the local platform server: the activity configures the SDK, then
 * setup, guest sign-in, the news promotion and the consent form run in turn. Each listener sets a
 * shared done flag, reset between calls, which waitFor polls while draining the main looper; a
 * call that never answers only prints a line, since the test asserts nothing.
 */
package com.galvivo.example

import android.os.Bundle
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.galvivo.Analytics
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.Promotion
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.server.PlatformServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's example: a game's activity sets the SDK up and calls a few of its entry points, under
 * Robolectric as the host, against the platform-server stand-in; it prints what each call answered.
 */
@RunWith(RobolectricTestRunner::class)
class GameExample {

    class GameActivity : AppCompatActivity() {
        override fun onCreate(savedInstanceState: Bundle?) {
            // AppCompatActivity needs an AppCompat theme, and it has to be set before
            // super.onCreate to take effect.
            setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
            super.onCreate(savedInstanceState)
            Configuration.setContext(this)
            Configuration.setAppId("com.galvivo.example")
            Configuration.setServerId("server-1")
        }
    }

    /**
     * Idles the main looper between checks so listeners posted to the main thread can run; with a
     * 10 ms sleep, the 10 s deadline allows about a thousand rounds.
     */
    private fun waitFor(what: String, answered: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!answered() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        // A timeout is only printed, so the later steps run anyway.
        if (!answered()) println("$what: no answer")
    }

    @Test
    fun play() {
        println("platform server: ${PlatformServer.start()}")
        val game = Robolectric.buildActivity(GameActivity::class.java).setup().get()
        var done = false

        AuthV4.setup { result, isAutoSignIn, did, providers ->
            println("AuthV4.setup: $result, autoSignIn=$isAutoSignIn, did=$did, providers=$providers")
            done = true
        }
        waitFor("AuthV4.setup") { done }

        done = false
        AuthV4.signIn(AuthV4.ProviderType.GUEST) { result, player ->
            println("AuthV4.signIn(GUEST): $result, $player")
            done = true
        }
        waitFor("AuthV4.signIn") { done }
        waitFor("push registration") { PlatformServer.received.any { it.api.startsWith("push/") } }
        // Prints only push/tokens requests, though the wait above ends on any push/ call.
        PlatformServer.received.filter { it.api == "push/tokens" }.forEach { println("push registration sent: ${it.body}") }

        Promotion.showPromotion(Promotion.PromotionWebviewType.NEWS, true) { result, type ->
            println("Promotion.showPromotion(NEWS): $result, $type")
        }
        waitFor("news screen") { shadowOf(game.application).peekNextStartedActivity() != null }
        // peekNextStartedActivity leaves the intent queued; this call takes it off the queue.
        val news = shadowOf(game.application).nextStartedActivity
        println("news screen started: ${news?.component?.className}")
        // Robolectric records started activities without launching them, so the news screen is
        // built here from the captured intent.
        news?.let { Robolectric.buildActivity(NewsV2Activity::class.java, it).setup() }
        shadowOf(Looper.getMainLooper()).idle()

        // Each form uses its id as its title and content too, starts granted, keeps its choice 30
        // seconds and has no sub-forms.
        val form = { id: String -> Analytics.ConsentMode.ConsentForm(id, id, id, true, 30, null) }
        Analytics.showConsentMode(game, Analytics.ConsentMode("Consent", "", form("ad_user_data"),
            form("ad_personalization"), form("analytics_storage")), false) { result, statuses ->
            println("Analytics.showConsentMode: $result, ${statuses.map { "${it.id}=${it.isGranted}" }}")
        }
        shadowOf(Looper.getMainLooper()).idle()
        println("consent form started: ${shadowOf(game.application).peekNextStartedActivity()?.component?.className}")
        PlatformServer.stop()
    }
}
