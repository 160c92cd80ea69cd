/*
 * Shared fixture for the promotion tests, run from each test's setUp and tearDown. start brings up
 * the PlatformServer, initializes the core with the test Application, and clears PromotionImpl's
 * static flags, listeners and hidden banners so no state leaks between tests. waitFor runs the
 * main looper while other threads answer. launched builds whichever activity the SDK last started,
 * and logged filters the requests the server received. Events records each listener call with its
 * result, in order.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.server.PlatformServer
import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** The host side of the promotion tests: the platform server and the looper. */
object PromotionTestHost {
    /**
     * A getter, so each read returns the Application of the test now running.
     */
    val app: Application get() = RuntimeEnvironment.getApplication()

    fun start() {
        PlatformServer.start()
        HiveCoreInitializer.init(app)
        // These are static fields that outlive a test. A flag left true would make every show
        // answer PromotionAlreadyShowing.
        PromotionImpl.mShowingPromotion.set(false)
        PromotionImpl.mShowingOfferwall = false
        PromotionImpl.mPromotionDialogListener = null
        PromotionImpl.mPromotionDialogOfferwallListener = null
        // Calling hideFor with 0 for every id the tests hide, which the tests use to make them
        // shown again.
        listOf("101", "102", "news").forEach { PromotionImpl.hideFor(it, 0) }
    }

    fun stop() = PlatformServer.stop()

    /** Runs the main looper until [done] holds (answers come from other threads). */
    fun waitFor(done: () -> Boolean) {
        // Up to 300 rounds, each one advancing the looper's clock 20 ms and sleeping 20 ms of real
        // time. Background work therefore gets at least 6 s of wall time before the test fails.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            // The check comes after the idle, so a condition already met returns after one round.
            if (done()) return
            // The real sleep lets server and worker threads make progress between looper passes.
            Thread.sleep(20)
        }
        fail("timed out")
    }

    fun <T> waitForValue(get: () -> T?): T {
        var value: T? = null
        // The lambda keeps the last value it read, so the first non-null value ends the wait and
        // is returned.
        waitFor { value = get(); value != null }
        return value!!
    }

    /**
     * nextStartedActivity removes the intent it returns, so each call takes the next started
     * activity in order.
     */
    fun nextStarted(): Intent = waitForValue { shadowOf(app).nextStartedActivity }

    /** Starts the activity the SDK asked for. */
    fun <T : Activity> launched(cls: Class<T>): ActivityController<T> = Robolectric.buildActivity(cls, nextStarted()).setup()

    /**
     * All requests the server has received so far for this api, in arrival order.
     */
    fun logged(api: String) = PlatformServer.received.filter { it.api == api }

    class Events : Promotion.PromotionViewListener {
        val list = mutableListOf<Pair<Promotion.PromotionViewResultType, ResultAPI>>()
        val types get() = list.map { it.first }
        override fun onPromotionView(result: ResultAPI, promotionEventType: Promotion.PromotionViewResultType) {
            // Each call appends its type together with its result, so an index in list is the
            // call's position in order.
            list += promotionEventType to result
        }
    }
}
