/*
 * Reacts to button events from the news screen. Closing clears PromotionImpl's showing flag and
 * reports CLOSED to the held listener at most once. Tapping a banner only sends a click log for
 * its pid and logs whether the request succeeded.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import kotlin.jvm.internal.Ref

/**
 * The listener sits in a Ref.ObjectRef box, so clearing its element here is seen by every holder
 * of the same ref.
 */
class InternalShowPromotionButtonListener(private val showPromotionListener: Ref.ObjectRef<Promotion.PromotionViewListener?>) :
    NewsV2Activity.ButtonClickedListener {
    override fun onClose() {
        PromotionImpl.mShowingPromotion.set(false)
        if ( showPromotionListener.element != null) {
            showPromotionListener.element?.onPromotionView(
                ResultAPI(),
                Promotion.PromotionViewResultType.CLOSED)
            // Nulled after reporting, so a later onClose still resets the flag but reports
            // nothing.
            showPromotionListener.element = null
        }
    }

    override fun onBanner(banner: BannerList.Banner) {
        PromotionNetwork.newsLogClickAPI(banner.pid) { result: NewsLogClickBanner ->
            if (result.response.isSuccess) {
                LoggerImpl.dR("[Promotion::newsLogClick] response success")
                LoggerImpl.dL("[Promotion::newsLogClick] response success : ${result.response}")
            } else {
                LoggerImpl.wR("[Promotion::newsLogClick] request failed")
                LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${result.response}")
            }
        }
    }
}
