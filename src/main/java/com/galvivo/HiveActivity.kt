/*
 * Holds the activity only weakly, so it can be garbage-collected once nothing else holds it, and
 * the getter then yields null; Java reads it through recentActivity() or getRecentActivity().
 */
package com.galvivo

import android.app.Activity
import java.lang.ref.WeakReference

/** The game's most recent activity, tracked by [com.galvivo.core.HiveCoreInitializer]. */
object HiveActivity {

    private var recent = WeakReference<Activity>(null)

    @get:JvmName("recentActivity")
    @set:JvmName("recentActivity")
    var recentActivity: Activity?
        get() = recent.get()
        set(value) {
            recent = WeakReference(value)
        }

    @JvmStatic
    fun getRecentActivity(): Activity? = recentActivity
}
