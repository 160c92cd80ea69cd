/*
 * Hosts a promotion dialog inside an activity. When the activity is created, it builds a forced
 * PromotionDialog from the given web views, stores the dialog and its listener in PromotionImpl's
 * shared slots, and shows it. The listener passes show, playback and close events to the caller's
 * PromotionViewListener, and logs the open and close results under fApiName. A close is posted 100
 * ms later on the main looper. It dismisses the dialog, clears mPromotionDialogListener,
 * mShowingPromotion and mPromotionDialog, then finishes the activity. onDestroy sends a close
 * through the shared listener, so the caller also hears about the end when the activity is
 * destroyed.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList
import java.util.Locale

class CustomContentsActivityLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val initInfo: Init,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?,
    private val promotionCustomType: Promotion.PromotionCustomType,
    private val contentKey: String
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate; onConfigurationChanged and onDestroy read it, so they rely on
     * onCreate having run first or the lateinit access throws.
     */
    lateinit var dialog: PromotionDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // Captured before the dialog exists so onPlaybackFinish can put the activity back to the
        // orientation it had at creation.
        val originOrientation = activity.requestedOrientation
        val promotionDialogListener = object : PromotionDialog.PromotionDialogListener {
            // Reports GOBACK; apart from the result type it does the same steps as the plain close
            // below, and the scheme value is not read here.
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                // The body runs 100 ms later and looks up PromotionImpl.mPromotionDialog at that
                // moment. If the slot is already null, the dismiss, flag reset and callback inside
                // apply are skipped, but the slot is still cleared and the activity still
                // finishes.
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.apply {
                        dismissMercury()

                        PromotionImpl.mPromotionDialogListener = null
                        // Cleared together with the listener slot, so shared state no longer marks
                        // this promotion as showing.
                        PromotionImpl.mShowingPromotion.set(false)

                        LoggerImpl.apiCallbackLog(
                            Promotion.getTAG(),
                            fApiName,
                            result.toString()
                        )
                        listener?.onPromotionView(
                            result,
                            Promotion.PromotionViewResultType.GOBACK
                        )
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            // The close that onDestroy triggers; it is reported to the caller as CLOSED.
            override fun needDialogClosed(result: ResultAPI) {
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.apply {
                        dismissMercury()

                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowingPromotion.set(false)

                        LoggerImpl.apiCallbackLog(
                            Promotion.getTAG(),
                            fApiName,
                            result.toString()
                        )
                        listener?.onPromotionView(
                            result,
                            Promotion.PromotionViewResultType.CLOSED
                        )
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            override fun onDialogShow() {
                // A default ResultAPI, logged the same way as the close results before OPENED is
                // reported.
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(
                    Promotion.getTAG(),
                    fApiName,
                    result.toString()
                )
                listener?.onPromotionView(
                    result,
                    Promotion.PromotionViewResultType.OPENED
                )
            }

            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(
                    result,
                    Promotion.PromotionViewResultType.START_PLAYBACK
                )
            }

            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(
                    result,
                    Promotion.PromotionViewResultType.FINISH_PLAYBACK
                )

                // Only the end of playback restores orientation; start of playback leaves it as it
                // is.
                activity.requestedOrientation = originOrientation
            }
        }

        // Stored before the dialog is built, so onDestroy can reach this listener through
        // PromotionImpl; each close handler sets the slot back to null when its delayed work runs.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener
        val builder = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        ).setForced(true)
            .setSchemeEventFunc { scheme ->
                PromotionImpl.processPromotionScheme(scheme)
            }.setGeneratePostDataFunc { webViewInfo, url ->
                PromotionImpl.generatePromotionViewPostData(webViewInfo, url)
            }.setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .setBannerDontShowAgainPeriod(
                initInfo.response.dontShowAgainPeriod
            )

        // Only the SPOT type with content key "ad" gets the image banner listener. The key is
        // lowercased under Locale.US, so "AD" or "Ad" also match; every other pairing builds
        // without it.
        if (promotionCustomType == Promotion.PromotionCustomType.SPOT && contentKey.lowercase(Locale.US) == "ad") {
            builder.setImageBannerListener(CustomContentsImageBannerListener())
        }

        val promotionDialog = builder.build()

        // Published before show(), because the close handlers find the dialog through
        // PromotionImpl rather than through the dialog field.
        PromotionImpl.mPromotionDialog = promotionDialog
        dialog = promotionDialog
        dialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)

        dialog.onConfigurationChanged()
    }

    override fun onDestroy(activity: Activity) {
        // Sends a CLOSED close; its dismiss, callback and finish run on the posted handler after
        // this method has returned.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())

        // The dialog is dismissed here directly only when isCalledFinish() reports false.
        if (isCalledFinish().not()) {
            dialog.dismiss()
        }

        super.onDestroy(activity)
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }
}
