/*
 * Displays a promotion's banner, loaded by Glide from bannerDetail.img. A click is forwarded as
 * onTouch and a finished load as onLoadingComplete, both with the same WebViewInfo; with no
 * listener both are dropped.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/** The banner picture of a promotion: a touch and a finished load go to [listener]. */
class PromotionViewImageBanner(
    activity: Activity,
    webViewInfo: PromotionView.WebViewInfo,
    listener: PromotionViewImageBannerListener?
) : AppCompatImageView(activity) {

    interface PromotionViewImageBannerListener {
        fun onTouch(webViewInfo: PromotionView.WebViewInfo)
        fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo)
    }

    init {
        // Keeps the picture's aspect ratio as the view takes its width.
        adjustViewBounds = true
        setOnClickListener { listener?.onTouch(webViewInfo) }
        Glide.with(activity).load(webViewInfo.bannerDetail?.img).listener(object : RequestListener<Drawable> {
            // False leaves the failure to Glide's usual handling; onLoadingComplete is not called.
            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean) = false

            override fun onResourceReady(
                resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
            ): Boolean {
                listener?.onLoadingComplete(webViewInfo)
                // False lets Glide set the drawable on this view itself.
                return false
            }
        }).into(this)
    }
}
