/*
 * Wraps a PromotionPopupDialog built from a Review. The close button reports onCancel, the sub
 * button reports onNext, and the main button opens the review URL and then reports onReview. A
 * cancel, such as the back key, also reports onNext. The dialog is created when this object is
 * constructed and is rebuilt on configuration change, and show() posts the display to the main
 * looper.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.model.Review
import com.galvivo.ui.dialog.HivePopupDialog

class PromotionReviewDialog(
    activity: Activity,
    private val review: Review,
    private val listener: PromotionReviewDialogListener?
) {
    /**
     * Built eagerly in the constructor; TAG is declared later but is only read inside the fail
     * callback, which runs after construction finishes.
     */
    private var reviewDialog = createDialog(activity)

    private val TAG = "PromotionReviewDialog"

    interface PromotionReviewDialogListener {
        fun onCancel()
        fun onNext()
        fun onReview()
        fun onDialogShow()
    }

    private fun createDialog(activity: Activity): PromotionPopupDialog {
        val dialogBuilder = PromotionPopupDialog.Builder(activity)
        dialogBuilder.setTitle(review.title)
        dialogBuilder.setMessage(review.msg)

        dialogBuilder.setCloseButton(review.no) {
            listener?.onCancel()
        }

        dialogBuilder.setSubButton(review.next) {
            listener?.onNext()
        }

        dialogBuilder.setMainButton(review.ok) {
            // A blank URL skips launching the view intent, but onReview still fires; a failed
            // launch is logged through the fail callback.
            if (review.url.isNotBlank()) {
                activity.startActivityCatching(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(review.url)
                    ).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    },
                    fail = {
                        Logger.w("[$TAG] init\ne: ${it.message}")
                    }
                )
            }
            listener?.onReview()
        }

        dialogBuilder.setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)

        val dialog = dialogBuilder.create()

        dialog.setCancelable(true)

        // Because the dialog is cancelable, a cancel reports onNext, the same as the sub button,
        // not onCancel, which belongs to the close button.
        dialog.setOnCancelListener {
            listener?.onNext()
        }
        dialog.setOnShowListener {
            listener?.onDialogShow()
        }

        return dialog
    }

    fun cancel() {
        reviewDialog.cancel()
    }

    fun dismiss() {
        reviewDialog.dismiss()
    }

    /**
     * Returns early while the dialog is visible; otherwise show runs on the main thread through a
     * posted call.
     */
    fun show() {
        if (reviewDialog.isShowing) {
            return
        }
        Handler(Looper.getMainLooper()).post {
            reviewDialog.show()
        }
    }

    /**
     * The old dialog is dismissed and rebuilt with the given activity; clearing the show listener
     * keeps onDialogShow from firing again for this re-show.
     */
    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        this.reviewDialog.dismiss()
        this.reviewDialog = createDialog(activity)
        this.reviewDialog.setOnShowListener(null)
        show()
    }
}
