/*
 * Tests the consent-mode popup the way a user would meet it. showConsentMode is called from a
 * plain activity, the HiveUiNonClearActivity it asks to start is built from the recorded intent,
 * and buttons are clicked by id. Each answer the callback gets lands in results as a ResultAPI
 * with its list of statuses, so tests can check there was exactly one. The three forms, one of
 * them with a sub-form, all pass 60 as the amount added to the consent time.
 */
package com.galvivo.analytics

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.galvivo.Analytics
import com.galvivo.Analytics.ConsentMode
import com.galvivo.Analytics.ConsentMode.ConsentForm
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.analytics.consentmode.R
import com.galvivo.ui.HiveUiNonClearActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AnalyticsConsentModeTest {

    private val results = mutableListOf<Pair<ResultAPI, List<ConsentMode.ConsentStatus>>>()

    /**
     * Title and content are built from the id, so shown views can be matched to their form; the
     * HTML tags in content are not expected in the shown text.
     */
    private fun form(id: String, subForms: List<ConsentForm>? = null) =
        ConsentForm(id, "$id title", "<b>$id</b> content", true, 60, subForms)

    private val mode = ConsentMode(
        "Consent", "", form("ad_user_data"),
        form("ad_personalization", listOf(form("ad_personalization_sub"))), form("analytics_storage")
    )

    /** The game shows the form; the host starts the activity the SDK asked for. */
    private fun show(isRequire: Boolean = false): Activity {
        val game = Robolectric.buildActivity(Activity::class.java).setup().get()
        Configuration.setContext(game)
        Analytics.showConsentMode(game, mode, isRequire) { result, statuses -> results += result to statuses }
        return startNext()
    }

    private fun startNext(): Activity {
        // Runs posted main-thread work first, so a start request that was posted rather than made
        // at once is also recorded.
        shadowOf(Looper.getMainLooper()).idle()
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        // The activity is built from the intent the SDK sent, then the looper is idled again so
        // its setup work is done before the test reads views.
        return Robolectric.buildActivity(HiveUiNonClearActivity::class.java, intent).setup().get()
            .also { shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    @Test
    fun submitReportsChoicesAfterUserDataIsSwitchedOff() {
        val ui = show()
        // Switching ad_user_data off takes its dependents and their sub-items with it.
        ui.click(R.id.hive_consent_mode_form_data_usage_btn_check)
        ui.click(R.id.hive_consent_mode_main_button)

        val (result, statuses) = results.single()
        assertTrue(result.isSuccess)
        assertEquals(
            listOf("ad_user_data", "ad_personalization", "ad_personalization_sub", "analytics_storage"),
            statuses.map { it.id })
        assertTrue(statuses.none { it.isGranted })
        // Every status must carry a consent time and expire exactly 60 after it, the value passed
        // in form.
        assertTrue(statuses.all { it.consentTime > 0 && it.expireTime == it.consentTime + 60 })
        assertTrue(ui.isFinishing)
    }

    @Test
    fun closeCancelsButRequiredFormStays() {
        val ui = show()
        ui.click(R.id.hive_consent_mode_button_close)
        assertEquals(ResultAPI.Code.AnalyticsConsentModeCanceled, results.single().first.code)
        assertTrue(results.single().second.isEmpty())
        assertTrue(ui.isFinishing)

        results.clear()
        val required = show(isRequire = true) as HiveUiNonClearActivity
        assertEquals(View.GONE, required.findViewById<View>(R.id.hive_consent_mode_button_close).visibility)
        // A required form has no close button and ignores back: no result is sent and the activity
        // stays open.
        required.onBackPressedDispatcher.onBackPressed()
        assertFalse(required.isFinishing)
        assertTrue(results.isEmpty())
    }

    @Test
    fun detailShowsTheFormAndGoesBack() {
        show().click(R.id.hive_consent_mode_form_data_usage_btn_meatball)
        // The meatball button starts another activity, which is picked up the same way as the
        // first.
        val detail = startNext()
        assertEquals("ad_user_data title", detail.findViewById<TextView>(R.id.hive_consent_mode_form_detail_title).text.toString())
        assertEquals("ad_user_data content", detail.findViewById<TextView>(R.id.hive_consent_mode_form_detail_contents).text.toString())
        detail.click(R.id.hive_consent_mode_button_back)
        assertTrue(detail.isFinishing)
    }
}
