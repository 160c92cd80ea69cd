/*
 * Pins down small core rules under Robolectric. ResultAPI counts as success by its status number
 * alone, whatever its code. The game language maps to a lower-cased tag and to the locale that the
 * SDK's screens are wrapped in. setContext makes the SDK follow the game's most recent activity
 * through that activity's lifecycle.
 */
package com.galvivo.core

import android.app.Activity
import org.robolectric.RuntimeEnvironment
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CoreRulesTest {

    @Test
    fun resultSucceedsOnStatusZeroWhateverItsCode() {
        assertTrue(ResultAPI().isSuccess)
        assertEquals(ResultAPI.Code.Success, ResultAPI().code)
        // A zero status is success even when it carries a code other than Success.
        assertTrue(ResultAPI(0, ResultAPI.Code.AuthV4MaintenanceActionDone, "").isSuccess)
        val failure = ResultAPI(-6, ResultAPI.Code.AuthV4ProviderLoginCancel, null)
        assertTrue(failure.isFailure)
        assertFalse(failure.isSuccess)
        // errorCode reports the status number the result was built with.
        assertEquals(-6, failure.errorCode)
    }

    @Test
    fun gameLanguageNamesTheLocaleOfTheSdkScreens() {
        val before = Configuration.gameLanguage
        // The language is changed on the shared Configuration and restored below, so later cases
        // still see the old value.
        Configuration.gameLanguage = "zh-TW"
        // The public getter returns the language lower-cased.
        assertEquals("zh-tw", com.galvivo.Configuration.getGameLanguage())
        assertEquals(Locale("zh", "TW"), HiveContext.localeOf(Configuration.gameLanguage))
        Configuration.gameLanguage = before
        assertEquals(Locale("ko"), HiveContext.localeOf("ko"))
        val app = RuntimeEnvironment.getApplication()
        // wrap returns a context whose resources are configured with the given locale.
        assertEquals("ko", HiveContext.wrap(app, "ko").resources.configuration.locales[0].language)
    }

    @Test
    fun setContextTracksTheGamesRecentActivity() {
        com.galvivo.Configuration.setContext(RuntimeEnvironment.getApplication())
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        assertSame(controller.get(), HiveActivity.getRecentActivity())
        // Once the activity is destroyed, it is no longer the recent activity.
        controller.pause().stop().destroy()
        assertNull(HiveActivity.recentActivity)
    }
}
