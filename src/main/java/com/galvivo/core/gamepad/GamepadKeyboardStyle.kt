package com.galvivo.core.gamepad

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import androidx.core.graphics.ColorUtils

/** Shared look of the gamepad keyboards' keys. */
object GamepadKeyboardStyle {
    private const val CORNER_DP = 6f

    // A pressed key (finger or virtual cursor) turns a quarter lighter.
    fun keyBackground(density: Float, normalColor: Int): StateListDrawable =
        StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shape(density, ColorUtils.blendARGB(normalColor, Color.WHITE, 0.25f)))
            addState(intArrayOf(), shape(density, normalColor))
        }

    private fun shape(density: Float, color: Int) =
        GradientDrawable().apply {
            cornerRadius = CORNER_DP * density
            setColor(color)
        }
}
