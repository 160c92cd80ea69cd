/*
 * Records the application context once and registers activity callbacks that keep
 * HiveActivity.recentActivity on the last resumed activity, clear it when that activity is
 * destroyed, and pass every started activity to PushImpl. Code reading initContext must run after
 * init or check isInitContextInitialized first.
 */
package com.galvivo.core

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Bundle
import com.galvivo.HiveActivity
import com.galvivo.push.PushImpl

/** Holds the application context the SDK works in and keeps [HiveActivity] current. */
object HiveCoreInitializer {

    lateinit var initContext: Context
        private set

    fun isInitContextInitialized() = ::initContext.isInitialized

    fun init(context: Context) {
        val app = context.applicationContext ?: context
        // A second init with the same application returns here, so the callbacks are not
        // registered twice.
        if (isInitContextInitialized() && initContext === app) return
        initContext = app
        if (context is Activity) HiveActivity.recentActivity = context
        (initContext as? Application)?.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) = PushImpl.onStart(activity)
            override fun onActivityResumed(activity: Activity) {
                HiveActivity.recentActivity = activity
            }
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {
                // Destroying an activity other than the recent one leaves the recent one in place.
                if (HiveActivity.recentActivity === activity) HiveActivity.recentActivity = null
            }
        })
    }
}
