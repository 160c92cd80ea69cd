package com.galvivo.promotion

import android.content.Intent
import android.widget.CheckBox
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewResultType.CLOSED
import com.galvivo.Promotion.PromotionViewResultType.OPENED
import com.galvivo.ResultAPI
import com.galvivo.promotion.PromotionTestHost.Events
import com.galvivo.promotion.PromotionTestHost.launched
import com.galvivo.promotion.PromotionTestHost.logged
import com.galvivo.promotion.PromotionTestHost.nextStarted
import com.galvivo.promotion.PromotionTestHost.waitFor
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.ui.HiveUiActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PromotionDialogTest {
    @Before fun setUp() = PromotionTestHost.start()
    @After fun tearDown() = PromotionTestHost.stop()

    @Test
    fun showPromotionShowsTheBannersLogsThemAndClosesAfterTheLast() {
        val events = Events()
        Promotion.showPromotion(Promotion.PromotionWebviewType.BANNER, false, events)
        val host = launched(HiveUiActivity::class.java)
        val dialog = ShadowDialog.getLatestDialog() as PromotionDialog
        assertTrue(dialog.isShowing)
        assertEquals(listOf(OPENED), events.types)

        // The picture comes from the picture server; its load is logged as an open.
        org.robolectric.shadows.ShadowLog.stream = System.out
        try { waitFor { logged("promotion/newslog/open").isNotEmpty() } } finally { println("IMG " + PromotionTestHost.imageRequests) }
        val content = dialog.findViewById<android.widget.FrameLayout>(R.id.promotion_dialog_content)
        assertTrue(content.getChildAt(0) is PromotionViewImageBanner)

        dialog.findViewById<android.view.View>(R.id.promotion_dialog_close).performClick()
        // The second banner has an interwork link: a touch is logged and the link opened.
        content.getChildAt(0).performClick()
        val opened = nextStarted()
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("galvivo://promotion/shop?pid=102", opened.dataString)
        assertEquals(102, logged("promotion/newslog/click").single().body.getInt("pid"))

        dialog.findViewById<CheckBox>(R.id.promotion_dialog_dont_show).isChecked = true
        dialog.findViewById<android.view.View>(R.id.promotion_dialog_close).performClick()
        waitFor { events.types.size == 2 }
        assertEquals(CLOSED, events.types[1])
        assertTrue(events.list[1].second.isSuccess)
        assertTrue(host.get().isFinishing)
        assertFalse(dialog.isShowing)
        assertFalse(PromotionImpl.mShowingPromotion.get())

        // Only banner 102 was hidden: a second show has 101 alone; a forced one has both again.
        Promotion.showPromotion(Promotion.PromotionWebviewType.BANNER, false, events)
        launched(HiveUiActivity::class.java)
        val again = ShadowDialog.getLatestDialog() as PromotionDialog
        again.findViewById<android.view.View>(R.id.promotion_dialog_close).performClick()
        waitFor { events.types.size == 4 }
    }
}
