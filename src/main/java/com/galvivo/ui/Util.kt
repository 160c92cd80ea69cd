package com.galvivo.ui

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Point
import android.os.Build
import android.util.TypedValue
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

/** Screen and window helpers of the SDK's own screens. */
object Util {

    /**
     * The screen orientation a new screen should take: the game's setting ("portrait" or
     * "landscape"), else the orientation [activity] is in now, else unspecified.
     */
    fun getSystemScreenOrientation(activity: Activity?, hiveOrientation: String?): Int =
        when (hiveOrientation?.lowercase()) {
            "portrait" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            "landscape" -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else -> when (activity?.resources?.configuration?.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }

    /** The window of [view] never draws into the display cutout (letterboxed). */
    fun setDisplayCutoutNever(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            (view.context as? Activity)?.window?.attributes?.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
    }

    /** Keeps the letterbox when the window is attached again (e.g. after a rotation). */
    fun setOnDisplayCutoutNever(view: View) {
        view.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = setDisplayCutoutNever(v)
            override fun onViewDetachedFromWindow(v: View) {}
        })
    }

    /** Immersive mode: the system bars are hidden and come back for a while on a swipe. */
    fun hideSystemUI(window: Window) {
        WindowCompat.getInsetsController(window, window.decorView)?.run {
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.systemBars())
        }
    }

    @Suppress("DEPRECATION")
    fun setSystemUiVisibility(view: View) {
        view.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun isPortrait(context: Context): Boolean =
        context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    /** A phone: the shorter side of the screen is under 600dp. */
    fun isMobile(context: Context): Boolean = context.resources.configuration.smallestScreenWidthDp < 600

    /** A tablet: not a phone. */
    fun isTable(context: Context): Boolean = !isMobile(context)

    fun convertDpToPx(context: Context, dp: Int): Float =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), context.resources.displayMetrics)

    fun getScreenSize(context: Context): Point =
        context.resources.displayMetrics.let { Point(it.widthPixels, it.heightPixels) }

    /** A float kept as a dimen resource of that name ("<item type="dimen" format="float">"); 0 when missing. */
    fun getFloat(context: Context, name: String): Float {
        val id = context.resources.getIdentifier(name, "dimen", context.packageName)
        return if (id == 0) 0f else TypedValue().also { context.resources.getValue(id, it, true) }.float
    }
}
