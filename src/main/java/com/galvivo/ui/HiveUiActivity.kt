/*
 * Hosts UI screens whose behaviour comes from an OnActivityLifecycle listener that the caller
 * passes to launch. The companion stores that listener in a process-wide SparseArray under a
 * random index and sends the index in the launch intent. Each instance reads the index back and
 * forwards every lifecycle callback to that entry. The entry is deleted on destroy unless
 * recreate() flagged the instance as being recreated. onCreate also sets orientation, theme,
 * fullscreen mode and gamepad support before and after handing control to the listener.
 */
package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PersistableBundle
import android.util.SparseArray
import android.view.WindowManager
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import lookup.BackgroundKeys
import app.lookup.ExtraKeys
import app.lookup.FullscreenKeys
import lookup.GamepadKeys
import app.lookup.IntentKeys
import lookup.LaunchKeys
import app.lookup.StringLookup
import com.galvivo.core.Configuration
import com.galvivo.core.HiveContext
import com.galvivo.core.Logger
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.core.startActivityCatching
import com.galvivo.core.startActivityForResultCatching
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.common.controller.HiveUiOrientationHelper
import java.security.SecureRandom

open class HiveUiActivity : AppCompatActivity(), HiveUiOrientationController {

    companion object {

        @JvmField
        val IS_HIVE_UI_NOT_CLEAR_BACKGROUND = BackgroundKeys.getNotClearBackgroundKey()
        @JvmField
        val IS_HIVE_UI_NO_GAMEPAD_CURSOR = GamepadKeys.getNoGamepadCursorKey()
        @JvmField
        val HIVE_UI_ACTIVITY_CUSTOM_CLASS = LaunchKeys.getCustomClassKey()
        @JvmField
        val HIVE_UI_ACTIVITY_CHILD_STYLE = ExtraKeys.getHiveUiActivityChildStyle()
        @JvmField
        val HIVE_UI_ACTIVITY_ORIENTATION = LaunchKeys.getOrientationKey()

        private val HIVE_UI_ACTIVITY_INDEX = GamepadKeys.getActivityIndexKey()
        /**
         * Maps launch index to listener, shared by all instances; innerLaunchForResult adds
         * entries and onDestroy removes them, so an index with no entry makes onCreate finish the
         * activity.
         */
        private val HiveUiActivityListenerArray = SparseArray<OnActivityLifecycle>()

        fun launch(context: Context, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context, null, null, onActivityLifecycle)

        fun launch(context: Context, intent: Intent? = null, onActivityLifecycle: OnActivityLifecycle) =
            innerLaunchForResult(context, intent, null, onActivityLifecycle)

        /**
         * A result is only requested when an Activity context and requestCode are both given,
         * which this signature guarantees.
         */
        fun launchForResult(
            activity: Activity,
            intent: Intent? = null,
            requestCode: Int,
            onActivityLifecycle: OnActivityLifecycle
        ) =
            innerLaunchForResult(activity, intent, requestCode, onActivityLifecycle)

        private fun innerLaunchForResult(
            context: Context,
            intent: Intent? = null,
            requestCode: Int? = null,
            onActivityLifecycle: OnActivityLifecycle
        ) {
            // The listener is registered before the activity is started, so the entry exists by
            // the time the new instance's onCreate looks it up.
            val activityIndex = getUniqueIndex()
            HiveUiActivityListenerArray.append(activityIndex, onActivityLifecycle)
            // Copies the caller's intent so the extras and flags added here do not change the
            // caller's object.
            val launchIntent = intent?.let { Intent(it) } ?: Intent()
            // With the custom class extra set, the component already in the caller's intent is
            // kept; otherwise the background extra picks between the two host classes.
            if (!launchIntent.getBooleanExtra(HIVE_UI_ACTIVITY_CUSTOM_CLASS, false)) {
                if (launchIntent.getBooleanExtra(IS_HIVE_UI_NOT_CLEAR_BACKGROUND, false)) {
                    launchIntent.setClass(context, HiveUiNonClearActivity::class.java)
                } else {
                    launchIntent.setClass(context, HiveUiActivity::class.java)
                }
            }
            // Added unless an activity caller asks for a result: it lets a non-activity context
            // start the activity, and would have a start for result answered cancelled at once.
            if (context !is Activity || requestCode == null) launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            launchIntent.putExtra(HIVE_UI_ACTIVITY_INDEX, activityIndex)
            val isInstanceOfActivity = context is Activity
            // An orientation already in the intent wins; otherwise Util derives one from the
            // caller activity (null for a non-activity context) and Configuration.hiveOrientation.
            launchIntent.putExtra(
                HIVE_UI_ACTIVITY_ORIENTATION,
                launchIntent.getIntExtra(
                    HIVE_UI_ACTIVITY_ORIENTATION,
                    Util.getSystemScreenOrientation(
                        context as? Activity,
                        Configuration.hiveOrientation
                    )
                )
            )
            if (isInstanceOfActivity && requestCode != null) {
                (context as Activity).runOnUiThread {
                    context.startActivityForResultCatching(launchIntent, requestCode)
                }
            } else {
                // Posting to the main looper lets launch be called from any thread.
                Handler(Looper.getMainLooper()).post {
                    context.startActivityCatching(launchIntent)
                }
            }
        }

        private fun getUniqueIndex(): Int {
            // Draws from 0 to 65499 and retries while the slot is taken, so each registered
            // listener has its own index.
            fun getRandomInteger() = SecureRandom().nextInt(65500)
            var result = getRandomInteger()
            while (HiveUiActivityListenerArray[result] != null) {
                result = getRandomInteger()
            }
            return result
        }
    }

    private val tag = StringLookup.getTag()

    /**
     * Lazy because the intent is only available after the activity is created; a missing extra
     * gives index 0.
     */
    private val activityIndex: Int by lazy {
        intent.getIntExtra(HIVE_UI_ACTIVITY_INDEX, 0)
    }

    /* Letterbox Cutout */
    var hasCutoutLetterbox: Boolean = false
    /* Orientation */
    lateinit var orientationHelper: HiveUiOrientationHelper

    override fun attachBaseContext(newBase: Context?) {
        Logger.d(tag, """$tag ${hashCode()}${StringLookup.getLogAttachBaseContext()}""")
        // Wraps the base context so resources are resolved with Configuration.gameLanguage.
        val wrappedContext = newBase?.let { HiveContext.wrap(it, Configuration.gameLanguage) } ?: return
        super.attachBaseContext(wrappedContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Logger.d(tag, """$tag ${hashCode()}${ExtraKeys.getLogOnCreate()}""")

        // Prevent screen timeout
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // BEHIND is the fallback when the launcher sent no orientation.
        val orientation = intent.getIntExtra(
            HIVE_UI_ACTIVITY_ORIENTATION,
            ActivityInfo.SCREEN_ORIENTATION_BEHIND
        )
        // setOrientation widens fixed orientations to their sensor variants; the helper gets the
        // raw value for later lock and unlock calls.
        setOrientation(orientation)
        orientationHelper = HiveUiOrientationHelper(this, orientation)

        // Apply theme
        if (intent.getBooleanExtra(IntentKeys.getCutoutLetterboxExtra(), false)) {
            // The letterbox path keeps content out of the cutout area and uses the opaque
            // non-clear theme; the other path layers a translucent style on the base theme.
            Util.setDisplayCutoutNever(window.decorView)
            Util.setOnDisplayCutoutNever(window.decorView)
            hasCutoutLetterbox = true
            setTheme(R.style.HiveNonClearTheme)
        } else {
            setTheme(R.style.HiveTheme)
            theme.applyStyle(R.style.Theme_Hive_AppCompat_Translucent, true)
        }

        // The child style is applied with force false, so it only fills attributes that the theme
        // set above has not already defined.
        val styleId =
            Resource.getHiveStyleId(this, intent.getStringExtra(HIVE_UI_ACTIVITY_CHILD_STYLE))
        theme.applyStyle(styleId, false)

        // Themes are applied before super.onCreate so they are in place when the listener builds
        // its views.
        super.onCreate(savedInstanceState)
        // With no registered listener, such as when the registry was emptied while the task was
        // kept, the activity finishes instead of showing an empty screen.
        HiveUiActivityListenerArray[activityIndex]?.onCreate(this, savedInstanceState)
            ?: finish()
        // Clears the flag set in recreate() once the new instance has been created.
        HiveUiActivityListenerArray[activityIndex]?.isRecreated = false

        // Remove transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(
                Activity.OVERRIDE_TRANSITION_OPEN, 0, 0
            )
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        /* HideSystemUI */
        supportActionBar?.hide()
        Util.hideSystemUI(window)

        if (!intent.getBooleanExtra(IS_HIVE_UI_NO_GAMEPAD_CURSOR, false)) {
            HiveGamepad.attach(window)
        }

        // The listener returns true when it handled back; on false this callback disables itself
        // and the press is dispatched again to the next handler, which normally finishes the
        // activity.
        onBackPressedDispatcher.addCallback(this) {
            Logger.d(tag, "$tag ${hashCode()} - onBackPressedDispatcher()")
            val lifecycle = HiveUiActivityListenerArray[activityIndex]
            if (lifecycle != null && !lifecycle.onBackPressed()) {
                // Disable this callback and let the dispatcher handle the back press
                isEnabled = false
                onBackPressedDispatcher.onBackPressed()
            }
        }
    }

    override fun onRestart() {
        Logger.d(tag, """$tag ${hashCode()}${FullscreenKeys.getLogOnRestart()}""")
        super.onRestart()
        HiveUiActivityListenerArray[activityIndex]?.onRestart(this)
    }

    override fun onStart() {
        Logger.d(tag, """$tag ${hashCode()}${IntentKeys.getLogOnStart()}""")
        super.onStart()
        HiveUiActivityListenerArray[activityIndex]?.onStart(this)
    }

    override fun onNewIntent(intent: Intent) {
        Logger.d(tag, """$tag ${hashCode()}${BackgroundKeys.getLogOnNewIntent()}""")
        super.onNewIntent(intent)
        HiveUiActivityListenerArray[activityIndex]?.onNewIntent(this, intent)
    }

    override fun onRestoreInstanceState(
        savedInstanceState: Bundle?,
        persistentState: PersistableBundle?
    ) {
        Logger.d(tag, """$tag ${hashCode()} - onRestoreInstanceState()""")
        super.onRestoreInstanceState(savedInstanceState, persistentState)
        HiveUiActivityListenerArray[activityIndex]?.onRestoreInstanceState(
            this, savedInstanceState, persistentState
        )
    }

    override fun onResume() {
        Logger.d(tag, """$tag ${hashCode()}${LaunchKeys.getLogOnResume()}""")
        super.onResume()
        HiveUiActivityListenerArray[activityIndex]?.onResume(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        Logger.d(tag, "$tag ${hashCode()}${StringLookup.getLogOnSaveInstanceState()}")
        // The listener writes its state before super saves the bundle.
        HiveUiActivityListenerArray[activityIndex]?.onSaveInstanceState(this, outState)
        super.onSaveInstanceState(outState)
    }

    override fun onPause() {
        Logger.d(tag, "$tag ${hashCode()}${IntentKeys.getLogOnPause()}")
        // Teardown callbacks (pause, stop, destroy) reach the listener before super, while setup
        // callbacks reach it after super.
        HiveUiActivityListenerArray[activityIndex]?.onPause(this)
        super.onPause()
    }

    override fun onStop() {
        Logger.d(tag, "$tag ${hashCode()}${IntentKeys.getLogOnStop()}")
        HiveUiActivityListenerArray[activityIndex]?.onStop(this)
        super.onStop()
    }

    override fun onDestroy() {
        Logger.d(tag, """$tag ${hashCode()}${StringLookup.getLogOnDestroy()}""")
        // A recreated instance reuses the same intent and index, so the entry is kept when
        // isRecreated is true and deleted otherwise.
        HiveUiActivityListenerArray[activityIndex]?.apply {
            onDestroy(this@HiveUiActivity)
            if (!isRecreated) {
                HiveUiActivityListenerArray.delete(activityIndex)
            }
        }
        super.onDestroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        Logger.d(tag, "$tag ${hashCode()}${IntentKeys.getLogOnWindowFocusChanged()}$hasFocus")
        super.onWindowFocusChanged(hasFocus)
        // Regaining focus can bring the system bars back, so they are hidden again.
        if (hasFocus) {
            Util.hideSystemUI(window)
        }
        HiveUiActivityListenerArray[activityIndex]?.onWindowFocusChanged(this, hasFocus)
    }

    override fun onConfigurationChanged(newConfig: android.content.res.Configuration) {
        Logger.d(tag, """$tag ${hashCode()}${FullscreenKeys.getLogOnConfigurationChanged()}""")
        super.onConfigurationChanged(newConfig)
        // Copies the new configuration and then sets the locale from Configuration.gameLanguage,
        // so the game language stays in use after a system locale or configuration change.
        resources.configuration.setTo(newConfig)
        resources.configuration.setLocale(
            HiveContext.localeOf(Configuration.gameLanguage)
        )
        HiveUiActivityListenerArray[activityIndex]?.onConfigurationChanged(this, newConfig)
    }

    override fun onMultiWindowModeChanged(
        isInMultiWindowMode: Boolean, newConfig: android.content.res.Configuration
    ) {
        Logger.d(tag, """$tag ${hashCode()}${FullscreenKeys.getLogOnMultiWindowModeChanged()}""")
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig)
        HiveUiActivityListenerArray[activityIndex]?.onMultiWindowModeChanged(
            this, isInMultiWindowMode, newConfig
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        Logger.d(tag, """$tag ${hashCode()}${GamepadKeys.getLogOnRequestPermissionsResult()}""")
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        HiveUiActivityListenerArray[activityIndex]?.onRequestPermissionsResult(
            this, requestCode, permissions, grantResults
        )
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(
            tag,
            "$tag ${hashCode()} - onActivityResult($requestCode, $resultCode, $data)"
        )
        // The listener sees the result before super passes it on to fragments.
        HiveUiActivityListenerArray[activityIndex]?.onActivityResult(
            this, requestCode, resultCode, data
        )
        super.onActivityResult(requestCode, resultCode, data)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        Logger.d(tag, "$tag ${hashCode()}${BackgroundKeys.getLogOnBackPressed()}")
        // Legacy back path with the same rule as the dispatcher callback: super only runs when a
        // listener exists and did not handle the press.
        val lifecycle = HiveUiActivityListenerArray[activityIndex]
        if (lifecycle != null && !lifecycle.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun finish() {
        Logger.d(tag, "$tag ${hashCode()}${LaunchKeys.getLogFinish()}")
        // Marks the listener before finishing so its later callbacks can tell a finish from other
        // stops.
        HiveUiActivityListenerArray[activityIndex]?.isCalledFinish = true
        super.finish()

        // Remove transition
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overrideActivityTransition(Activity.OVERRIDE_TRANSITION_CLOSE, 0, 0)
        } else {
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }

        // orientationHelper is set in onCreate before the listener can call finish, so it is
        // initialised here.
        orientationHelper.destroy()
    }

    override fun recreate() {
        Logger.d(tag, """$tag ${hashCode()} - recreate()""")
        // Tells onDestroy to keep the registry entry for the instance that replaces this one.
        HiveUiActivityListenerArray[activityIndex]?.isRecreated = true
        super.recreate()
    }

    /* Orientation */
    private fun setOrientation(orientation: Int) {
        // Assigning requestedOrientation can throw on some Android versions; the failure is logged
        // and the current orientation is kept.
        runCatching {
            // Fixed orientations are widened to their sensor variants, for example LANDSCAPE or
            // REVERSE_LANDSCAPE become SENSOR_LANDSCAPE so either landscape side is allowed;
            // values such as BEHIND pass through unchanged.
            requestedOrientation = when (orientation) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE

                ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT,
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT

                else -> orientation
            }
        }.onFailure {
            val text = "$tag ${hashCode()}${BackgroundKeys.getLogSetOrientationFailure()}$it"
            Logger.w(tag, text)
        }
    }

    /**
     * Lock and unlock are handled entirely by the helper created in onCreate.
     */
    override fun lockOrientation(targetOrientation: Int) {
        orientationHelper.lock(targetOrientation)
    }

    override fun unlockOrientation() {
        orientationHelper.unlock()
    }
}
