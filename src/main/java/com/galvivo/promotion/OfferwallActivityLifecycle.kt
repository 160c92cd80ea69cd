/*
 * Hosts the offerwall dialog inside an activity, following the same create, show and close flow as
 * the custom-contents host, but with its own shared state. The listener goes into
 * PromotionImpl.mPromotionDialogOfferwallListener, and showing is tracked by the plain flag
 * mShowingOfferwall. Closing calls dismissOfferwall, and the end of playback finishes the
 * activity. No orientation is saved and configuration changes are not handled here. Each posted
 * close clears the listener slot, the flag and PromotionImpl.mPromotionDialog before finishing the
 * activity.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle
import java.util.ArrayList

class OfferwallActivityLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Assigned in onCreate and read by onDestroy, which therefore relies on onCreate having run.
     */
    lateinit var dialog: PromotionDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val promotionDialogListener = object : PromotionDialog.PromotionDialogListener {
            // Reports GOBACK and otherwise matches the plain close; the scheme value is not read.
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                // Runs 100 ms later and uses whatever PromotionImpl.mPromotionDialog holds then.
                // If it is null, only the slot reset and activity.finish() happen.
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.apply {
                        dismissOfferwall()
                        PromotionImpl.mPromotionDialogOfferwallListener = null
                        PromotionImpl.mShowingOfferwall = false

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

            // The CLOSED variant, which onDestroy triggers through the shared listener slot.
            override fun needDialogClosed(result: ResultAPI) {
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.apply {
                        dismissOfferwall()
                        PromotionImpl.mPromotionDialogOfferwallListener = null
                        PromotionImpl.mShowingOfferwall = false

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

            // Logs a default ResultAPI and reports OPENED to the caller.
            override fun onDialogShow() {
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

                // Unlike the custom-contents host, the end of playback finishes the activity
                // straight away, with no posted delay and no dialog cleanup here.
                activity.finish()
            }
        }

        // Kept in its own slot, apart from the promotion flows' mPromotionDialogListener, so
        // onDestroy can send its close through it.
        PromotionImpl.mPromotionDialogOfferwallListener = promotionDialogListener
        // Built like the custom-contents dialog, but with no banner period and no image banner
        // listener.
        val promotionDialog = PromotionDialog.Builder(
            activity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        ).setForced(true)
            .setSchemeEventFunc { scheme ->
                PromotionImpl.processPromotionScheme(scheme)
            }.setGeneratePostDataFunc { webViewInfo, url ->
                PromotionImpl.generatePromotionViewPostData(webViewInfo, url)
            }.setPromotionWebChromeClient(
                PromotionImpl.PromotionWebChromeClient()
            )
            .build()

        // Published before show() so the close handlers can find the dialog through PromotionImpl.
        PromotionImpl.mPromotionDialog = promotionDialog
        dialog = promotionDialog
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // Queues a CLOSED close that runs after this method returns.
        PromotionImpl.mPromotionDialogOfferwallListener?.needDialogClosed(ResultAPI())

        if (isCalledFinish().not()) {
            dialog.dismiss()
        }

        // Cleared here at once as well as in the posted close, so the flag is false as soon as
        // destruction starts.
        PromotionImpl.mShowingOfferwall = false

        super.onDestroy(activity)
    }

    /**
     * Results returned to this activity are passed on to PromotionImpl unchanged.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }
}
