/*
 * Makes a view's margins follow the display cutout insets, added on top of the margins the view
 * had when this was called.
 */
package com.galvivo.ui

import android.view.View
import android.view.ViewGroup.MarginLayoutParams
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams

fun View.applyDisplayCutoutMargin() {
    val layoutParams = layoutParams as? MarginLayoutParams ?: return
    // The margins are read once, outside the listener, so each insets dispatch sets base plus
    // inset instead of adding the inset again.
    val topMargin = layoutParams.topMargin
    val leftMargin = layoutParams.leftMargin
    val rightMargin = layoutParams.rightMargin
    val bottomMargin = layoutParams.bottomMargin
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, windowInsets ->
        val insets = windowInsets.getInsets(WindowInsetsCompat.Type.displayCutout())
        view.updateLayoutParams<MarginLayoutParams> {
            this.topMargin = topMargin + insets.top
            this.leftMargin = leftMargin + insets.left
            this.rightMargin = rightMargin + insets.right
            this.bottomMargin = bottomMargin + insets.bottom
        }
        // Returning CONSUMED stops these insets from being passed on to child views.
        WindowInsetsCompat.CONSUMED
    }
}
