/*
 * Robolectric tests for the news screen, NewsV2Activity: its tabs, banner list, web page,
 * force-hide button and the state it keeps when recreated. showPromotion with NEWS asks for the
 * activity, and PromotionTestHost.launched builds it from the started intent. The tests then act
 * through helpers that find the visible fragment, select a tab by clicking its overlay, or send
 * raw touch events. Listener events, server logs and started intents are read back through the
 * same host helpers the dialog tests use.
 */
package com.galvivo.promotion

import android.content.pm.ActivityInfo
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.recyclerview.widget.RecyclerView
import app.lookup.d
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType.CLOSED
import com.galvivo.Promotion.PromotionViewResultType.OPENED
import com.galvivo.Promotion.PromotionWebviewType.NEWS
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionTestHost.Events
import com.galvivo.promotion.PromotionTestHost.launched
import com.galvivo.promotion.PromotionTestHost.logged
import com.galvivo.promotion.PromotionTestHost.nextStarted
import com.galvivo.promotion.PromotionTestHost.waitFor
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.promotion.ui.news.NewsV2BannerFragment
import com.galvivo.promotion.ui.news.NewsV2FrameView
import com.galvivo.promotion.ui.news.NewsV2FullScreenView
import com.galvivo.promotion.ui.news.NewsV2WebFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PromotionNewsTest {
    @Before fun setUp() = PromotionTestHost.start()
    @After fun tearDown() = PromotionTestHost.stop()

    /**
     * single throws unless exactly one fragment is visible, so this also checks that only one tab
     * page is shown at a time.
     */
    private fun NewsV2Activity.shown() = supportFragmentManager.fragments.single { it.isVisible }
    private fun NewsV2Activity.selectTab(position: Int) {
        // The view holder is null if the tab is not laid out yet, and then !! throws. The click
        // goes to the overlay, which carries the tab's click handling.
        findViewById<RecyclerView>(R.id.tabList).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById<View>(R.id.tabItem_overlay_background).performClick()
        // Tab changes are applied asynchronously, so this waits for pageIndex to reach the chosen
        // position.
        waitFor { pageIndex == position }
    }
    /**
     * Builds a raw MotionEvent at point (1, 1) and dispatches it. A DOWN followed by an UP makes a
     * tap for a view that reads touch events, which the force button is driven by instead of
     * performClick.
     */
    private fun touch(view: View, action: Int) =
        view.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 1f, 1f, 0))

    @Test
    fun theNewsScreenBuildsItsTabsShowsTheBannersAndClosesOnce() {
        val events = Events()
        Promotion.showPromotion(NEWS, false, events)
        val news = launched(NewsV2Activity::class.java)
        val activity = news.get()
        assertEquals(listOf(OPENED), events.types)
        // Three tabs are built for the news screen.
        assertEquals(3, activity.findViewById<RecyclerView>(R.id.tabList).adapter!!.itemCount)
        // A tab that is not selected shows its off icon.
        waitFor { activity.findViewById<RecyclerView>(R.id.tabList).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<ImageView>(R.id.tabItem_icon).drawable != null }

        // A banner touch is logged for its pid and its link opened.
        val banners = activity.shown() as NewsV2BannerFragment
        ((banners.view as ScrollView).getChildAt(0) as LinearLayout).getChildAt(0).performClick()
        assertEquals("https://promotion.invalid/news?pid=601", nextStarted().dataString)
        // The link opens at once, but the click log reaches the server asynchronously, so it is
        // awaited.
        waitFor { logged("promotion/newslog/click").isNotEmpty() }
        assertEquals(601, logged("promotion/newslog/click").single().body.getInt("pid"))

        activity.selectTab(1)
        assertTrue(activity.shown() is NewsV2WebFragment)
        activity.findViewById<View>(R.id.frame_close_btn).performClick()
        assertTrue(activity.isFinishing)
        news.pause().stop().destroy()
        // Closing finishes the activity. CLOSED is reported exactly once, and only after the
        // destroy, which then clears the showing flag.
        assertEquals(listOf(OPENED, CLOSED), events.types)
        assertFalse(PromotionImpl.mShowingPromotion.get())
    }

    @Test
    fun theForceButtonHidesTheNewsUntilTheNextForcedShow() {
        val events = Events()
        Promotion.showPromotion(NEWS, false, events)
        val news = launched(NewsV2Activity::class.java)
        val force = news.get().findViewById<View>(R.id.forceLayout)
        touch(force, MotionEvent.ACTION_DOWN)
        touch(force, MotionEvent.ACTION_UP)
        // Tapping the force button finishes the news screen.
        waitFor { news.get().isFinishing }
        news.pause().stop().destroy()

        Promotion.showPromotion(NEWS, false, events)
        // A show that is not forced now reports CLOSED right away without starting the screen, so
        // no OPENED appears between the two CLOSED entries.
        assertEquals(listOf(OPENED, CLOSED, CLOSED), events.types)
        // The forced show ignores the hidden state and opens the screen again.
        Promotion.showPromotion(NEWS, true, events)
        launched(NewsV2Activity::class.java)
        assertEquals(OPENED, events.types.last())
    }

    @Test
    fun theNewsScreenKeepsItsPageAndOpenViewAcrossARecreation() {
        val events = Events()
        Promotion.showPromotion(NEWS, true, events)
        val news = launched(NewsV2Activity::class.java)
        news.get().selectTab(1)
        // Opens a full-screen view that asks for landscape, which sets the activity's
        // currentOrientation to sensor landscape.
        news.get().addView(d.bn(), "https://page.invalid/full", true, true, "landscape")
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, news.get().currentOrientation)

        // recreate destroys the activity and builds a new one from its saved state. The new
        // instance must rebuild the full-screen view, the orientation, the tab and the visible
        // fragment.
        news.recreate()
        val again = news.get()
        val full = again.findViewById<FrameLayout>(R.id.fullscreen_frameLayout).getChildAt(0) as NewsV2FullScreenView
        assertEquals("landscape", full.orientation)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, again.currentOrientation)
        assertEquals(1, again.pageIndex)
        assertTrue(again.shown() is NewsV2WebFragment)
        // Recreation reports no extra CLOSED or OPENED to the listener.
        assertEquals(listOf(OPENED), events.types)

        // Back closes the open view first, then the page steps back through its history, and a
        // view opened after that still gets the next Back.
        again.onBackPressedDispatcher.onBackPressed()
        assertEquals(0, again.findViewById<FrameLayout>(R.id.fullscreen_frameLayout).childCount)
        // After the full-screen view is removed, currentOrientation holds the value -99.
        assertEquals(-99, again.currentOrientation)
        val page = again.shown().view as NewsV2FrameView
        // Making the page's web view report history means the next Back goes to goBack instead of
        // leaving the page.
        shadowOf(page.getChildAt(0) as HiveWebView).setCanGoBack(true)
        again.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(page.getChildAt(0) as HiveWebView).goBackInvocations)
        again.addView(d.bo(), "https://page.invalid/frame")
        again.onBackPressedDispatcher.onBackPressed()
        // A view added to the frame after the history step takes the next Back and is removed, and
        // the activity stays open.
        assertEquals(0, again.findViewById<FrameLayout>(R.id.frameLayout_frameLayout).childCount)
        assertFalse(again.isFinishing)
    }
}
