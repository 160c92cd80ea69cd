package com.galvivo.promotion.ui.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Pads every item by [horizontal] px left and right and [vertical] px top and bottom. */
class RecyclerViewDecoration(private val horizontal: Int, private val vertical: Int = 0) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(horizontal, vertical, horizontal, vertical)
    }
}
