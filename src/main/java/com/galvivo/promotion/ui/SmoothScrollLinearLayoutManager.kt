/*
 * Overrides smoothScrollToPosition with a scroller that snaps to the start, so the target item
 * ends aligned at the list's start instead of just being brought into view.
 */
package com.galvivo.promotion.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** Smooth scrolls bring the target item to the start of the list. */
class SmoothScrollLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        startSmoothScroll(object : LinearSmoothScroller(recyclerView.context) {
            // SNAP_TO_START on both axes lets one scroller serve horizontal and vertical lists.
            override fun getHorizontalSnapPreference() = SNAP_TO_START
            override fun getVerticalSnapPreference() = SNAP_TO_START
        }.apply { targetPosition = position })
    }
}
