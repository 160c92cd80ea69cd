package com.galvivo

import android.app.Activity
import com.galvivo.promotion.EngagementErrorDialog
import com.galvivo.promotion.PromotionExitDialog
import com.galvivo.promotion.PromotionImpl
import com.galvivo.promotion.ui.PromotionReviewDialog

/**
 * Promotion API: promotion banners and pages, the news screen, custom contents, the offerwall,
 * the invite share, the exit and review dialogs. Every answer reaches its listener on the main
 * thread.
 */
object Promotion {

    const val TAG = "Hive/Promotion"

    @JvmStatic
    fun getTAG() = TAG

    enum class PromotionViewResultType { OPENED, CLOSED, GOBACK, START_PLAYBACK, FINISH_PLAYBACK }

    /** BANNER and BANNER_DETAIL show banners, NOTICE web pages, NEWS the news screen. */
    enum class PromotionWebviewType { BANNER, BANNER_DETAIL, NOTICE, NEWS }

    /** VIEW shows a page, SPOT a spot (an "ad" spot logs its banner touches), DIRECT a page at once. */
    enum class PromotionCustomType { VIEW, SPOT, DIRECT }

    fun interface PromotionViewListener {
        fun onPromotionView(result: ResultAPI, promotionEventType: PromotionViewResultType)
    }

    fun interface PromotionShareListener {
        fun onPromotionShare(result: ResultAPI)
    }

    /** Not [isForced]: promotions the player hid with "don't show again" stay hidden. */
    fun showPromotion(type: PromotionWebviewType, isForced: Boolean, listener: PromotionViewListener?) =
        PromotionImpl.showPromotion("Promotion.showPromotion", type, isForced, listener)

    fun showCustomContents(type: PromotionCustomType, contentsKey: String, listener: PromotionViewListener?) =
        PromotionImpl.showCustomContents("Promotion.showCustomContents", type, contentsKey, listener)

    fun showOfferwall(listener: PromotionViewListener?) = PromotionImpl.showOfferwall("Promotion.showOfferwall", listener)

    /** [isIdentifier]: the link carries the player's invite code, shown to the player. */
    fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: PromotionShareListener) =
        PromotionImpl.showUAShare(inviteMessage, inviteLink, isIdentifier, listener)

    fun showExit(activity: Activity, listener: PromotionExitDialog.PromotionExitDialogListener?) =
        PromotionImpl.showExit(activity, listener)

    fun showReview(activity: Activity, listener: PromotionReviewDialog.PromotionReviewDialogListener?) =
        PromotionImpl.showReview(activity, listener)

    fun showEngagementError(activity: Activity, listener: EngagementErrorDialog.EngagementErrorDialogListener?) =
        PromotionImpl.showEngagementError(activity, listener)
}
