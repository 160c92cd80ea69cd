package com.galvivo.ui.view

import android.content.Context
import android.os.Build
import android.text.Layout
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/** A text view whose text can be made to wrap onto more lines, breaking anywhere when needed. */
class HiveTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    fun setForceLineBreak(forceLineBreak: Boolean) {
        isSingleLine = !forceLineBreak
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            breakStrategy = if (forceLineBreak) Layout.BREAK_STRATEGY_SIMPLE else Layout.BREAK_STRATEGY_HIGH_QUALITY
        }
    }
}
