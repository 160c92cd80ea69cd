package com.galvivo.ui.common.controller

import android.app.Activity

/**
 * Locks the activity to a requested orientation and puts back the one it was created with
 * ([orientation]) on unlock.
 */
class HiveUiOrientationHelper(activity: Activity, private val orientation: Int) {

    private var activity: Activity? = activity

    fun lock(targetOrientation: Int) {
        activity?.requestedOrientation = targetOrientation
    }

    fun unlock() {
        activity?.requestedOrientation = orientation
    }

    fun destroy() {
        activity = null
    }
}
