/*
 * Drives a tab strip of news menus in which one tab at a time shows the selected look. Binding
 * fills each holder's icon URLs, title and badge, resets it to the unselected look, sizes text and
 * margins from the screen size and orientation, and finally re-selects the holder whose position
 * matches selectedPosition. A tap goes through setSelectedItemHolder, which turns the old holder
 * off, writes the menu's banner time into the shared clickedTimeList object, and turns the new
 * holder on. Taps select nothing until a listener is set.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.core.put
import com.galvivo.promotion.R
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import org.json.JSONObject

internal class NewsV2TabRecyclerViewAdapter(
    private val activity: Activity, private val mItemList: ArrayList<Navigation.Menu>, index: Int, val clickedTimeList: JSONObject
) : RecyclerView.Adapter<NewsV2TabRecyclerViewAdapter.TabItemHolder>() {

    private var itemClickListener: OnItemClickListener? = null
    /**
     * Holder that currently shows the selected look, or null once it has been rebound to another
     * position.
     */
    private var selectedItemHolder: TabItemHolder? = null
    private var selectedPosition = index

    /**
     * Zero means the parent's height is not known yet; landscape sizing then falls back to the
     * screen height.
     */
    private var parentHeight = 0

    inner class TabItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        internal var onIconUrl = ""
        internal var offIconUrl = ""

        internal val layout: ConstraintLayout = itemView.findViewById(R.id.tabItem_layout)
        internal val background: AppCompatImageView = itemView.findViewById(R.id.tabItem_background)
        internal val overlay_background: AppCompatImageView = itemView.findViewById(R.id.tabItem_overlay_background)
        internal val icon: AppCompatImageView = itemView.findViewById(R.id.tabItem_icon)
        internal val badge: AppCompatImageView = itemView.findViewById(R.id.tabItem_badge)
        internal val name: AppCompatTextView = itemView.findViewById(R.id.tabItem_textView)
        /**
         * Looked up only in portrait, so it stays null in landscape and is only used through safe
         * calls.
         */
        internal var textViewLayout: ConstraintLayout? = null

        init {
            if (Util.isPortrait(activity)) {
                textViewLayout = itemView.findViewById(R.id.tabItem_textView_layout)
            }

            background.setTouchEffect(Color.argb(66, 0, 0, 0))
            // Light theme gets a dark overlay tint and other themes a light one, so the press
            // effect stays visible.
            val defaultOverlayColor =
                if (Configuration.hiveTheme == HiveTheme.HiveLight) Color.argb(41, 0, 0, 0) else Color.argb(41, 255, 255, 255)
            overlay_background.setTouchEffect(
                defaultOverlayColor, mode = PorterDuff.Mode.OVERLAY
            ) {

                val position = absoluteAdapterPosition
                // The holder can be unbound or pending a layout change, in which case there is no
                // position to select.
                if (position == RecyclerView.NO_POSITION) return@setTouchEffect

                if (itemClickListener != null) {

                    // Stored before the holder switch so that later binds restore this tab as the
                    // selected one.
                    selectedPosition = position
                    setSelectedItemHolder(this, position)

                    itemClickListener?.onItemClick(it, position)
                }
            }
        }

        fun onItem() {
            // Selected look: the background shows, the overlay hides, the title turns white and
            // the on icon loads.
            try {
                background.visibility = View.VISIBLE
                overlay_background.visibility = View.INVISIBLE

                name.setTextColor(activity.resources.getColor(com.galvivo.ui.R.color.colorWhite))

                Glide.with(activity).load(onIconUrl).into(icon)

                if (Util.isPortrait(activity)) textViewLayout?.visibility = View.VISIBLE

            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] onItem() \ne: ${e.message}")
            }
        }

        fun offItem() {
            try {
                background.visibility = View.INVISIBLE
                overlay_background.visibility = View.VISIBLE

                // The unselected title color comes from the theme, falling back to black; the
                // typed array is recycled right after reading.
                val colorStyle = activity.theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
                val color = colorStyle.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
                colorStyle.recycle()

                name.setTextColor(color)

                Glide.with(activity).load(offIconUrl).into(icon)

                if (Util.isPortrait(activity)) textViewLayout?.visibility = View.GONE

            } catch (e: Exception) {
                Logger.w("[NewsV2TabRecyclerViewAdapter] offItem() \ne: ${e.message}")
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(v: View, position: Int)
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.itemClickListener = itemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TabItemHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.promotion_news_tab_item, parent, false)

        // Before layout the parent reports zero height, so the first nonzero height is captured
        // and kept afterwards.
        if (parentHeight == 0 && parent.height != 0) parentHeight = parent.height

        return TabItemHolder(view)
    }

    override fun getItemCount(): Int = mItemList.size

    private fun getTabListMargin(): Int {
        // Example: parentHeight 1000 gives 31 on a tablet and 35 otherwise, after truncation.
        return if (Util.isTable(activity)) {
            (parentHeight * 0.0315).toInt()
        } else {
            (parentHeight * 0.0352).toInt()
        }
    }

    private fun getHolderHeightInLandScape(holder: TabItemHolder): Int {
        // With parentHeight 1000 on a phone, (1000 - 35) / 5.5 gives 175; on a tablet, (1000 - 31)
        // / 6.5 gives 149, so fewer, taller tabs fit on phones.
        return if (parentHeight != 0) {
            if (Util.isTable(activity)) {
                ((parentHeight - getTabListMargin()) / 6.5).toInt()
            } else {
                ((parentHeight - getTabListMargin()) / 5.5).toInt()
            }
        } else {
            // Without a known parent height, the screen height is scaled by a float resource
            // instead.
            val screenHeight = Util.getScreenSize(activity).y
            val heightPercent = Util.getFloat(activity, "promotion_news_tab_item_height_percent")

            (screenHeight * heightPercent).toInt()
        }
    }

    override fun onBindViewHolder(holder: TabItemHolder, position: Int) {
        val screenSize = Util.getScreenSize(activity)
        val layoutParams = holder.layout.layoutParams as ViewGroup.MarginLayoutParams

        if (!Util.isPortrait(activity)) {
            layoutParams.height = getHolderHeightInLandScape(holder)
        }

        // The on icon uses one URL for both themes, while the off icon depends on the theme.
        holder.onIconUrl = mItemList[position].icon?.onLightDark ?: ""

        holder.offIconUrl = if (Configuration.hiveTheme == HiveTheme.HiveLight) {
            mItemList[position].icon?.offLight ?: ""
        } else {
            mItemList[position].icon?.offDark ?: ""
        }

        holder.name.text = mItemList[position].title

        try {
            // Show the badge when the menu has banners newer than the last recorded click
            val id = mItemList[position].id.toString()
            val data = clickedTimeList.optJSONObject(id)
            // A menu with no recorded click counts as clicked at time 0.
            val clickedTime = data?.optLong("click_time") ?: 0

            // Example: lastBannerUpdated 500 with click_time 400 shows the badge; with click_time
            // 500 it stays hidden.
            if (mItemList[position].lastBannerUpdated > clickedTime) {
                holder.badge.visibility = View.VISIBLE
            } else {
                holder.badge.visibility = View.INVISIBLE
            }
        } catch (e: Exception) {
            Logger.w("Set News Badge error: ${e.message}")
        }

        // Every bind first resets to the unselected look, because a recycled holder may still show
        // a previous selection. The selected position is restored at the end of this method. A
        // selected holder rebound to another menu is no longer the selected one.
        if (holder === selectedItemHolder && position != selectedPosition) selectedItemHolder = null
        holder.offItem()

        if (Util.isPortrait(activity)) {
            val textSizePercent = Util.getFloat(activity, "promotion_news_tab_item_text_size_percent")
            // The width fraction gives pixels, and dividing by scaledDensity gives sp, which the
            // textSize setter expects: width 1080 with fraction 0.03 and scaledDensity 3 gives
            // 10.8 sp.
            val textSize = ((screenSize.x * textSizePercent) / activity.resources.displayMetrics.scaledDensity)
            holder.name.textSize = textSize
            val lastPosition = mItemList.size - 1

            val tabListMarginPercent = Util.getFloat(activity, "promotion_news_tab_list_margin")
            val tabListMargin = (screenSize.x * tabListMarginPercent).toInt()

            // Only the first and last tabs get the outer margin. With a single item, only the
            // leading margin is applied. A recycled holder of a middle tab loses its margin.
            if (position == 0) {
                layoutParams.setMargins(tabListMargin, 0, 0, 0)

            } else if (position == lastPosition) {
                layoutParams.setMargins(0, 0, tabListMargin, 0)
            } else {
                layoutParams.setMargins(0, 0, 0, 0)
            }

        } else {
            val textSizePercent = Util.getFloat(activity, "promotion_news_tab_item_text_size_percent")
            // Landscape sizes text from the screen height instead of the width.
            val textSize = (screenSize.y * textSizePercent) / activity.resources.displayMetrics.scaledDensity

            val textSizeMinPercent = Util.getFloat(activity, "promotion_news_tab_item_text_min_size_percent")
            val textSizeMin = (screenSize.y * textSizeMinPercent) / activity.resources.displayMetrics.scaledDensity

            runCatching {
                // The title auto-sizes between the truncated min and max in 1 sp steps; a bad
                // range, such as a max not above the min, throws, and the exception is only
                // logged.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(holder.name, textSizeMin.toInt(), textSize.toInt(), 1, TypedValue.COMPLEX_UNIT_SP)
            }.onFailure {
                Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
            }

            val textSpacingPercent = Util.getFloat(activity, "promotion_news_tab_item_text_spacing_percent")
            // The resource value is used as a line-spacing multiplier with no extra spacing added.
            holder.name.setLineSpacing(0f, textSpacingPercent)

            val lastPosition = mItemList.size - 1

            val tabListMarginPercent = Util.getFloat(activity, "promotion_news_tab_list_margin")
            val tabListMargin = (screenSize.y * tabListMarginPercent).toInt()

            // In landscape the outer margin goes above the first tab and below the last one, and
            // middle tabs are reset to zero.
            if (position == 0) {
                layoutParams.setMargins(0, tabListMargin, 0, 0)

            } else if (position == lastPosition) {
                layoutParams.setMargins(0, 0, 0, tabListMargin)
            } else {
                layoutParams.setMargins(0, 0, 0, 0)
            }
        }

        // Done last so the selected look overrides the offItem call above; it also rewrites the
        // click time on each bind.
        if (selectedPosition == position) {
            setSelectedItemHolder(holder, position)
        }
    }

    private fun setSelectedItemHolder(holder: TabItemHolder, position: Int) {
        // The earlier selection loses its selected look and its badge, since the badge hides once
        // a tab has been chosen.
        selectedItemHolder?.let {
            it.offItem()
            it.badge.visibility = View.INVISIBLE
        }

        // Record the selected menu's latest banner time so its badge stays hidden
        val id = mItemList[position].id.toString()
        val lastBannerUpdated = mItemList[position].lastBannerUpdated
        // Menus of type "fixed_notice" are recorded as "notice" and all others as "news".
        val type = if (mItemList[position].promotionType == "fixed_notice") "notice" else "news"
        val clickTime = JSONObject()
        try {
            put(clickTime, HiveKeys.KEY_click_time, lastBannerUpdated)
            put(clickTime, HiveKeys.KEY_type_webview, type)
            // Replaces any earlier entry for this id, so the stored click time equals
            // lastBannerUpdated and the badge test above fails until newer banners arrive.
            clickedTimeList.put(id, clickTime)
        } catch (e: Exception) {
            Logger.w("[NewsV2TabRecyclerViewAdapter] Failed put to json object (e: ${e.message}")
        }

        // The new holder becomes the selected one before its on look is applied.
        selectedItemHolder = holder
        selectedItemHolder?.onItem()
    }

}
