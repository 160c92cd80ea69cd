/*
 * Robolectric tests that drive the promotion SDK's public show calls and check the screens a user
 * sees, the server logs and the listener results. Each test calls a Promotion entry point, then
 * PromotionTestHost.launched builds the activity the SDK asked to start. The shown dialog is then
 * fetched with ShadowDialog and its views are clicked. Results often arrive from other threads, so
 * waitFor runs the main looper until the expected number of Events entries is there. setUp clears
 * the SDK's shared showing flags and hidden banners before each test, and tearDown turns off the
 * under-13 age gate that the exit dialog test turns on.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.webkit.WebChromeClient
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType.CLOSED
import com.galvivo.Promotion.PromotionViewResultType.FINISH_PLAYBACK
import com.galvivo.Promotion.PromotionViewResultType.GOBACK
import com.galvivo.Promotion.PromotionViewResultType.OPENED
import com.galvivo.Promotion.PromotionViewResultType.START_PLAYBACK
import com.galvivo.Promotion.PromotionWebviewType
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.PromotionTestHost.Events
import com.galvivo.promotion.PromotionTestHost.launched
import com.galvivo.promotion.PromotionTestHost.logged
import com.galvivo.promotion.PromotionTestHost.nextStarted
import com.galvivo.promotion.PromotionTestHost.waitFor
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionReviewDialog
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.ui.HiveUiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromotionDialogTest {
    @Before fun setUp() = PromotionTestHost.start()
    @After fun tearDown() {
        // Configuration is shared by every test in the process, so the age gate set in the exit
        // dialog test must be cleared here or later tests would see it on.
        Configuration.ageGateU13 = false
        PromotionTestHost.stop()
    }

    /**
     * The cast throws if the newest dialog is of another type, so call this only once a promotion
     * dialog is showing.
     */
    private fun shownPromotion() = ShadowDialog.getLatestDialog() as PromotionDialog
    /**
     * The content frame holds the current banner page as its first child. After close() moves to
     * the next banner, this returns the new page from the same dialog.
     */
    private fun PromotionDialog.page() = findViewById<FrameLayout>(R.id.promotion_dialog_content).getChildAt(0)
    private fun PromotionDialog.close() = findViewById<View>(R.id.promotion_dialog_close).performClick()
    /**
     * Looks the id up by its resource name at run time. getIdentifier gives 0 for an unknown name,
     * and findViewById then returns null.
     */
    private fun View.text(name: String) = findViewById<TextView>(resources.getIdentifier(name, "id", context.packageName))
    /**
     * A bare activity that stands as the caller for the dialogs that are shown over an activity
     * passed in, rather than over one the SDK starts.
     */
    private fun gameActivity() = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun showPromotionShowsTheBannersLogsThemAndClosesAfterTheLast() {
        val events = Events()
        Promotion.showPromotion(PromotionWebviewType.BANNER, false, events)
        // launched takes the intent the SDK started and builds that activity, and the dialog
        // appears once it is set up.
        val host = launched(HiveUiActivity::class.java)
        val dialog = shownPromotion()
        // OPENED is asserted without waiting, so it has already been delivered by the time the
        // host activity is set up.
        assertEquals(listOf(OPENED), events.types)
        // The picture comes from the server stand-in; its load is logged as an open.
        waitFor { logged("promotion/newslog/open").isNotEmpty() }
        assertNotNull((dialog.page() as PromotionViewImageBanner).drawable)

        // The first has none: a touch opens its link, tagged with the click log's ids.
        dialog.page().performClick()
        // The link is opened with cid and tid query parameters appended.
        assertEquals("https://promotion.invalid/banner/101?cid=101&tid=t101", nextStarted().dataString)
        // Closing a banner that is not the last keeps the dialog open and moves it to the next
        // page, so the click below reaches banner 102.
        dialog.close()
        // The second banner has an interwork link: a touch is logged and the link opened.
        dialog.page().performClick()
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("galvivo://promotion/shop?pid=102", opened.dataString)
        // Both touches are logged in order, one entry per pid.
        assertEquals(listOf(101, 102), logged("promotion/newslog/click").map { it.body.getInt("pid") })

        // Ticking this box before the close hides the banner now shown (102) from later shows.
        dialog.findViewById<CheckBox>(R.id.promotion_dialog_dont_show).isChecked = true
        dialog.close()
        // CLOSED comes asynchronously, so this waits for the second event instead of reading it at
        // once.
        waitFor { events.types.size == 2 }
        assertEquals(CLOSED, events.types[1])
        assertTrue(events.list[1].second.isSuccess)
        assertTrue(host.get().isFinishing)
        assertFalse(dialog.isShowing)
        // The showing flag is cleared on close, so the next showPromotion is accepted instead of
        // answering PromotionAlreadyShowing.
        assertFalse(PromotionImpl.mShowingPromotion.get())

        // Banner 102 is hidden now: the next show has 101 alone.
        Promotion.showPromotion(PromotionWebviewType.BANNER, false, events)
        launched(HiveUiActivity::class.java)
        shownPromotion().close()
        // Events 3 and 4 are the OPENED and CLOSED of this show. One close ends it, which shows
        // that only banner 101 was left.
        waitFor { events.types.size == 4 }
    }

    @Test
    fun aSecondShowOrAnOfferwallWaitsForTheFirstAndAllHiddenBannersShowNothing() {
        val events = Events()
        // While this banner show is pending, the two calls below are refused at once with
        // PromotionAlreadyShowing, before the host activity is even launched.
        Promotion.showPromotion(PromotionWebviewType.BANNER, false, events)
        Promotion.showCustomContents(Promotion.PromotionCustomType.VIEW, "event", events)
        Promotion.showOfferwall(events)
        assertEquals(List(2) { ResultAPI.Code.PromotionAlreadyShowing }, events.list.map { it.second.code })
        launched(HiveUiActivity::class.java)
        // setUp calls hideFor with 0 for these same ids, so the hidden state set here does not
        // carry into the next test.
        PromotionImpl.hideFor("101", 1)
        PromotionImpl.hideFor("102", 1)
        // The dialog already open still pages through both banners, so two closes are needed to
        // end it.
        shownPromotion().close()
        shownPromotion().close()
        // Four events: the two refusals, then OPENED and CLOSED.
        waitFor { events.types.size == 4 }

        // With every banner hidden, the show ends at once as the fifth event with
        // PromotionNoContents, and the showing flag stays cleared.
        Promotion.showPromotion(PromotionWebviewType.BANNER, false, events)
        waitFor { events.types.size == 5 }
        assertEquals(ResultAPI.Code.PromotionNoContents, events.list[4].second.code)
        assertFalse(PromotionImpl.mShowingPromotion.get())
    }

    @Test
    fun aSchemeFromAPageRunsAndClosesAsGobackOrForBannerDetailAsClosed() {
        // Both types run in one loop. The second show is only accepted if the close caused by the
        // scheme cleared the showing flag from the first.
        for ((type, closedAs) in listOf(PromotionWebviewType.NOTICE to GOBACK, PromotionWebviewType.BANNER_DETAIL to CLOSED)) {
            val events = Events()
            Promotion.showPromotion(type, true, events)
            launched(HiveUiActivity::class.java)
            val page = shownPromotion().page() as PromotionCustomViewBanner
            val webView = page.findViewById<HiveWebView>(R.id.promotion_customview_v2_webview)
            // Calling the page's WebViewClient directly acts as if the page navigated to the app
            // scheme. The SDK starts that URI as an intent and closes the promotion.
            shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "galvivo://promotion/shop?item=7")
            assertEquals("galvivo://promotion/shop?item=7", nextStarted().dataString)
            waitFor { events.types.size == 2 }
            assertEquals(closedAs, events.types[1])
        }
    }

    @Test
    fun thePageViewTakesItsColoursFollowsItsHistoryAndClosesFromItsBar() {
        val events = Events()
        Promotion.showPromotion(PromotionWebviewType.BANNER_DETAIL, true, events)
        launched(HiveUiActivity::class.java)
        val page = shownPromotion().page() as PromotionCustomViewBanner
        val bar = page.findViewById<View>(R.id.promotion_customview_v2_bottom)
        // The cast fails unless the bottom bar's background is a plain colour drawable.
        assertEquals(0xFF222222.toInt(), (bar.background as ColorDrawable).color)
        val webView = page.findViewById<HiveWebView>(R.id.promotion_customview_v2_webview)
        // onPageFinished hides the spinner and sets the buttons from the web view's history. With
        // no earlier entry, Prev stays off.
        shadowOf(webView).webViewClient.onPageFinished(webView, "page")
        assertEquals(View.GONE, page.findViewById<View>(R.id.promotion_view_spinner).visibility)
        assertFalse(page.btnPrev.isEnabled)
        assertTrue(page.btnRefresh.isEnabled)
        // On the error page nothing can be pressed.
        shadowOf(webView).pushEntryToHistory("file:///android_asset/hive_error_embed.html")
        shadowOf(webView).webViewClient.onPageFinished(webView, "page")
        assertFalse(page.btnRefresh.isEnabled)

        page.btnClose.performClick()
        // The bar's close button ends the promotion as CLOSED, like the dialog's own close.
        waitFor { events.types.size == 2 }
        assertEquals(CLOSED, events.types[1])
    }

    @Test
    fun aFileInputOfAPageGetsTheFileTheHostActivityPicked() {
        Promotion.showPromotion(PromotionWebviewType.NOTICE, true, Events())
        val host = launched(HiveUiActivity::class.java)
        val webView = shownPromotion().page().findViewById<HiveWebView>(R.id.promotion_customview_v2_webview)
        var picked: Array<Uri>? = null
        // FileChooserParams is abstract, so an anonymous object gives the values a chooser reads.
        // createIntent asks for an image through ACTION_GET_CONTENT.
        val params = object : WebChromeClient.FileChooserParams() {
            override fun getMode() = MODE_OPEN
            override fun getAcceptTypes() = arrayOf("image/*")
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
        }
        // Returning true means the client has taken the request. It is answered later through the
        // callback, which stores the picked URIs.
        assertTrue(shadowOf(webView).webChromeClient.onShowFileChooser(webView, { picked = it }, params))
        val request = shadowOf(host.get()).nextStartedActivityForResult
        // Delivering RESULT_OK with a data URI to the host activity makes it pass that URI on to
        // the page's callback.
        shadowOf(host.get()).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://files/1")))
        assertEquals(listOf(Uri.parse("content://files/1")), picked?.toList())
    }

    @Test
    fun customContentsOfAnAdSpotLogItsBannerAndPutTheOrientationBackAfterPlayback() {
        // This is reset at the end of the test, because Configuration is shared across tests.
        Configuration.hiveOrientation = "portrait"
        val events = Events()
        Promotion.showCustomContents(Promotion.PromotionCustomType.SPOT, "Ad", events)
        val host = launched(HiveUiActivity::class.java).get()
        // The orientation before playback, which the end of playback must bring back.
        val before = host.requestedOrientation
        val dialog = shownPromotion()
        dialog.page().performClick()
        assertEquals("https://promotion.invalid/banner/501?cid=501&tid=t501", nextStarted().dataString)

        // A page video plays full screen in landscape; at its end the start orientation is back.
        PromotionImpl.PromotionWebChromeClient().onShowCustomView(View(host)) {}
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, host.requestedOrientation)
        PromotionImpl.PromotionWebChromeClient().onHideCustomView()
        // Starting and ending full-screen playback each report an event right away, after the
        // OPENED of the show.
        assertEquals(listOf(OPENED, START_PLAYBACK, FINISH_PLAYBACK), events.types)
        assertEquals(before, host.requestedOrientation)
        // Ending playback leaves the promotion open.
        assertFalse(host.isFinishing)
        Configuration.hiveOrientation = null
    }

    @Test
    fun theOfferwallRefusesAnotherShowAndReportsItsCloseWhenItsActivityGoes() {
        val events = Events()
        Promotion.showOfferwall(events)
        // A second offerwall and a banner show are both refused while the first offerwall is
        // pending, giving the two PromotionAlreadyShowing entries.
        Promotion.showOfferwall(events)
        Promotion.showPromotion(PromotionWebviewType.BANNER, true, events)
        assertEquals(List(2) { ResultAPI.Code.PromotionAlreadyShowing }, events.list.map { it.second.code })
        val host = launched(HiveUiActivity::class.java)
        // OPENED is the third entry, after the two refusals.
        assertEquals(OPENED, events.types[2])
        // No button is pressed. Destroying the host activity alone reports CLOSED and clears the
        // offerwall flag.
        host.pause().stop().destroy()
        waitFor { events.types.size == 4 }
        assertEquals(CLOSED, events.types[3])
        assertFalse(PromotionImpl.mShowingOfferwall)
    }

    @Test
    fun theShareDialogSharesTheInviteAndReportsOnce() {
        val results = mutableListOf<ResultAPI>()
        Promotion.showUAShare("Play with me", "https://invite.invalid/abc", true) { results += it }
        val host = launched(HiveUiActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as PromotionUAShareDialog
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.promotion_ua_share_link).visibility)
        dialog.findViewById<View>(R.id.promotion_ua_share_send).performClick()
        // The started intent carries the actual share intent under EXTRA_INTENT, as
        // Intent.createChooser builds it. The shared text is the message and the link joined by a
        // newline.
        val sent = nextStarted().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Play with me\nhttps://invite.invalid/abc", sent.getStringExtra(Intent.EXTRA_TEXT))
        // Sending reports exactly one result, and the host activity finishes.
        assertEquals(1, results.size)
        assertTrue(host.get().isFinishing)
    }

    @Test
    fun theExitDialogOpensMoreGamesOrExitsAndUnder13OffersOnlyTheExit() {
        val calls = mutableListOf<String>()
        val listener = object : PromotionExitDialog.PromotionExitDialogListener {
            override fun onCancel() { calls += "cancel" }
            override fun onExit() { calls += "exit" }
            override fun onMoreGames() { calls += "more" }
            override fun onDialogShow() { calls += "show" }
        }
        Promotion.showExit(gameActivity(), listener)
        // The dialog is shown asynchronously, so this waits until one is showing.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        val main = dialog.window!!.decorView.text("hive_default_popup_dialog_main_button")
        assertEquals("More games", main.text)
        assertEquals("Do you want to quit?", dialog.window!!.decorView.text("hive_default_popup_dialog_title").text)
        main.performClick()
        waitFor { !dialog.isShowing }
        assertTrue(nextStarted().dataString!!.endsWith("/promotion/page/moregames?appid="))
        // onDialogShow comes before onMoreGames, and no cancel is reported for the button close.
        assertEquals(listOf("show", "more"), calls)

        Configuration.ageGateU13 = true
        Promotion.showExit(gameActivity(), listener)
        // Waits for a new dialog, because the first one stays the latest until the second is
        // shown.
        waitFor { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
        val u13 = ShadowDialog.getLatestDialog().window!!.decorView
        // Under the age gate the sub button is gone and the main button reads Quit. Pressing it
        // calls onExit instead of onMoreGames.
        assertEquals(View.GONE, u13.text("hive_default_popup_dialog_sub_button").visibility)
        assertEquals("Quit", u13.text("hive_default_popup_dialog_main_button").text)
        u13.text("hive_default_popup_dialog_main_button").performClick()
        waitFor { calls.last() == "exit" }
    }

    @Test
    fun theReviewDialogOpensTheStoreOrCountsACancelAsLater() {
        val calls = mutableListOf<String>()
        val listener = object : PromotionReviewDialog.PromotionReviewDialogListener {
            override fun onCancel() { calls += "cancel" }
            override fun onNext() { calls += "next" }
            override fun onReview() { calls += "review" }
            override fun onDialogShow() { calls += "show" }
        }
        Promotion.showReview(gameActivity(), listener)
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("Please rate us.", dialog.window!!.decorView.text("hive_default_popup_dialog_message").text)
        dialog.window!!.decorView.text("hive_default_popup_dialog_main_button").performClick()
        waitFor { calls.last() == "review" }
        // The review button opens the store page for the app's package through the market scheme.
        assertEquals("market://details?id=com.galvivo.game", nextStarted().dataString)

        Promotion.showReview(gameActivity(), listener)
        waitFor { ShadowDialog.getLatestDialog() !== dialog && ShadowDialog.getLatestDialog().isShowing }
        // Cancelling the dialog, as Back would, is reported through onNext, not onCancel.
        ShadowDialog.getLatestDialog().cancel()
        waitFor { calls.size == 4 }
        assertEquals(listOf("show", "review", "show", "next"), calls)
    }

    @Test
    fun theEngagementErrorDialogTellsTheErrorAndReportsItsClose() {
        var closed = 0
        // showEngagementError returns true when it accepts the request to show the dialog.
        assertTrue(Promotion.showEngagementError(gameActivity(), object : EngagementErrorDialog.EngagementErrorDialogListener {
            override fun onClose() { closed++ }
        }))
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val view = ShadowDialog.getLatestDialog().window!!.decorView
        // The message shown is the one from the SDK's string resource.
        assertEquals(PromotionTestHost.app.getString(R.string.hive_promotion_ue_errordialog_message),
            view.text("hive_default_popup_dialog_message").text)
        view.text("hive_default_popup_dialog_main_button").performClick()
        waitFor { closed == 1 }
    }
}
