/*
 * Tests HiveUiActivity as a host that forwards its own lifecycle calls, activity results and back
 * presses to the OnActivityLifecycle given at launch. launched calls launch, runs the main looper
 * and returns the intent the application was asked to start. The tests then build the activity
 * from that intent with Robolectric, and the host uses the intent to find the lifecycle again.
 * Recorder logs each callback name in order and decides whether a back press is handled. The tests
 * also cover recreation, finishing, launch for a result and a start with an intent the host does
 * not know.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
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
class UiHostTest {

    /**
     * handlesBack is what onBackPressed returns: true tells the host the press was taken, and
     * false lets the host close, as the last test expects.
     */
    private class Recorder(private val handlesBack: Boolean = true) : OnActivityLifecycle() {
        val calls = mutableListOf<String>()
        override fun onCreate(activity: Activity, savedInstanceState: Bundle?) { calls += "create" }
        override fun onStart(activity: Activity) { calls += "start" }
        override fun onResume(activity: Activity) { calls += "resume" }
        override fun onPause(activity: Activity) { calls += "pause" }
        override fun onStop(activity: Activity) { calls += "stop" }
        override fun onDestroy(activity: Activity) { calls += "destroy" }
        override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            calls += "result $requestCode"
        }
        override fun onBackPressed(): Boolean { calls += "back"; return handlesBack }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun launched(lifecycle: OnActivityLifecycle, extras: Intent? = null): Intent {
        HiveUiActivity.launch(app, extras, lifecycle)
        // The main looper is run before the started activity is read, so any work that launch
        // queued there has already happened.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }

    @Test
    fun launchHostsTheLifecycleThroughEveryCallAndKeepsItAcrossRecreation() {
        val recorder = Recorder()
        val intent = launched(recorder)
        assertEquals(HiveUiActivity::class.java.name, intent.component?.className)
        // The launch goes through the application context, not an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK for such a start.
        assertTrue(intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)

        // Robolectric's setup drives create, start and resume, which is why exactly those three
        // calls are logged.
        val controller = Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup()
        assertEquals(listOf("create", "start", "resume"), recorder.calls)
        assertFalse(controller.get().isFinishing)

        // recreate() keeps the entry: the new instance of the same intent finds the lifecycle again.
        controller.get().recreate()
        // isRecreated is set as soon as recreate is asked for, and is cleared once the new
        // instance has been built (checked below).
        assertTrue(recorder.isRecreated)
        recorder.calls.clear()
        // The log is cleared before the looper runs, so only the teardown and rebuild of the
        // recreation are recorded.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("pause", "stop", "destroy", "create", "start", "resume"), recorder.calls)
        assertFalse(recorder.isRecreated)

        // A plain finish marks the lifecycle and drops the entry on destroy.
        controller.get().finish()
        assertTrue(recorder.isCalledFinish)
        recorder.calls.clear()
        controller.pause().stop().destroy()
        assertEquals(listOf("pause", "stop", "destroy"), recorder.calls)
        // After a plain finish and destroy, a new activity built from the same intent finishes at
        // once, because the lifecycle it pointed to is gone.
        assertTrue(Robolectric.buildActivity(HiveUiActivity::class.java, intent).create().get().isFinishing)
    }

    @Test
    fun launchWithoutKnownIndexFinishesAtOnce() {
        // A bare Intent with no extras gives the host no lifecycle to find.
        val activity = Robolectric.buildActivity(HiveUiActivity::class.java, Intent()).create().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun notClearBackgroundSelectsItsActivityAndForResultGoesToTheCallingActivity() {
        val extras = Intent().putExtra(HiveUiActivity.IS_HIVE_UI_NOT_CLEAR_BACKGROUND, true)
        // The IS_HIVE_UI_NOT_CLEAR_BACKGROUND extra makes launch start HiveUiNonClearActivity
        // instead of HiveUiActivity.
        assertEquals(HiveUiNonClearActivity::class.java.name, launched(Recorder(), extras).component?.className)

        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        val recorder = Recorder()
        // Started from an activity, the host is opened with startActivityForResult using request
        // code 7, and without FLAG_ACTIVITY_NEW_TASK.
        HiveUiActivity.launchForResult(caller, null, 7, recorder)
        shadowOf(Looper.getMainLooper()).idle()
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(7, started.requestCode)
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)

        val host = Robolectric.buildActivity(HiveUiActivity::class.java, started.intent).setup().get()
        val request = Intent("pick")
        // The host starts its own request with code 5; the result delivered to the host must reach
        // the recorder as "result 5".
        @Suppress("DEPRECATION") host.startActivityForResult(request, 5)
        shadowOf(host).receiveResult(request, Activity.RESULT_OK, Intent())
        assertTrue("result 5" in recorder.calls)
    }

    @Test
    fun backGoesToTheLifecycleAndOnlyAnUnhandledOneClosesTheScreen() {
        val keeps = Recorder(handlesBack = true)
        val kept = Robolectric.buildActivity(HiveUiActivity::class.java, launched(keeps)).setup().get()
        // One back press reaches the lifecycle exactly once; because the press was handled, the
        // screen stays open.
        kept.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, keeps.calls.count { it == "back" })
        assertFalse(kept.isFinishing)

        val passes = Recorder(handlesBack = false)
        val closed = Robolectric.buildActivity(HiveUiActivity::class.java, launched(passes)).setup().get()
        closed.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, passes.calls.count { it == "back" })
        assertTrue(closed.isFinishing)
    }
}
