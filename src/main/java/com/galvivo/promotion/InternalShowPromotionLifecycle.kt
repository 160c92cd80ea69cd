/*
 * Drives the activity that hosts a promotion dialog. On create it builds a PromotionDialog from
 * the given web view list and settings, stores its listener and the dialog in PromotionImpl's
 * shared fields, and shows it. The dialog listener forwards OPENED, playback and close results to
 * the caller's listener. A close request runs 100 ms later on the main thread, dismisses the
 * stored dialog, clears the shared listener, dialog and showing flag, and finishes the activity.
 * On destroy, a listener that is still registered is asked to close, so the shared state is reset.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.NewsLogClickBanner
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

internal class InternalShowPromotionLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val bShowAlways: Boolean,
    private val init: Init,
    private val fApiName: String,
    private val promotionWebviewType: Promotion.PromotionWebviewType,
    private val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Assigned only in onCreate. onDestroy and onConfigurationChanged read it and so depend on
     * onCreate having run first.
     */
    lateinit var dialog: PromotionDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val promotionDialogListener = object: PromotionDialog.PromotionDialogListener {
            override fun needDialogClosed(result: ResultAPI, scheme: String) {
                // The let body runs only while PromotionImpl still holds a dialog. A second close
                // request after the first therefore skips logging and reporting and only finishes
                // the activity again.
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.let {
                        it.dismissMercury()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowingPromotion.set(false)
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                        // Only this overload distinguishes webview types. The one-argument
                        // overload below always reports CLOSED.
                        if (promotionWebviewType == Promotion.PromotionWebviewType.BANNER_DETAIL||promotionWebviewType == Promotion.PromotionWebviewType.BANNER) {
                            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                        } else {
                            //-> webview 일땐 goback 만 처리
                            listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                        }
                    }
                    // Cleared outside the let, so the shared field is reset even when no dialog
                    // was stored.
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)
            }

            override fun needDialogClosed(result: ResultAPI) {
                Handler(Looper.getMainLooper()).postDelayed({
                    PromotionImpl.mPromotionDialog?.let {
                        it.dismissMercury()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowingPromotion.set(false)
                        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, 100)

            }

            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }

            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
            }

            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
                // Finishing playback ends the activity at once, without the delayed dismissal and
                // state reset done by needDialogClosed.
                activity.finish()
            }
        }

        // Registered before the dialog is built, so onDestroy can find and invoke it. Either close
        // path sets it back to null.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        // The builder routes scheme events and post data generation to PromotionImpl and takes the
        // don't-show-again period from the init response.
        val dialog = PromotionDialog.Builder(
            activity, PromotionImpl.convertWebViewInfoList(webViewInfoList),  promotionDialogListener)
            .setForced(bShowAlways)
            .setSchemeEventFunc { scheme: Scheme ->
                PromotionImpl.processPromotionScheme(
                    scheme
                )
            }
            .setGeneratePostDataFunc {
                    source: PromotionView.WebViewInfo, langCode: String -> PromotionImpl.generatePromotionViewPostData(
                source,
                langCode
            )
            }
            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .setBannerDontShowAgainPeriod(init.response.dontShowAgainPeriod)
            .setImageBannerListener(object : PromotionViewImageBanner.PromotionViewImageBannerListener {
                override fun onTouch(webViewInfo: PromotionView.WebViewInfo) {
                    val networkInfo =  PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))

                    PromotionNetwork.newsLogClickAPI(networkInfo) { result: NewsLogClickBanner ->
                        if (!result.response.isSuccess) {
                            LoggerImpl.wL("[Promotion::newsLogClick] request failed : ${result.response }")
                            return@newsLogClickAPI
                        }
                        // A successful request with a result code other than 200 is logged and
                        // dropped, so no scheme is processed.
                        if (result.response.resultCode != 200) {
                            LoggerImpl.wL("[Promotion::newsLogClick] response failed : ${result.response}")
                            return@newsLogClickAPI
                        }
                        // Without an interwork URL, fall back to the banner link tagged with the click log's ids
                        var interworkUrl = if (webViewInfo.bannerDetail?.interworkUrl.isNullOrBlank())
                        {
                            // Example: bannerLink "x?a=1", id 7, tail "t" gives
                            // "x?a=1&cid=7&tid=t", and "x" gives "x?cid=7&tid=t". With a blank
                            // tail, the link is used unchanged.
                            StringBuilder().apply {
                                append(webViewInfo.bannerDetail?.bannerLink)
                                if (result.response.tail.isNotBlank()) {
                                    append(if (contains("?")) "&" else "?")
                                    append("cid=${result.response.id}")
                                    append("&tid=${result.response.tail}")
                                }
                            }.toString()

                        } else {
                            webViewInfo.bannerDetail?.interworkUrl
                        }

                        val uri = Uri.parse(interworkUrl)

                        val params: MutableMap<String, String?> = LinkedHashMap()
                        // Insertion-ordered map of query values. A name whose lookup throws is
                        // printed and left out.
                        for (name in uri.queryParameterNames) {
                            try {
                                params[name] = uri.getQueryParameter(name)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        val scheme = uri.scheme
                        val host = uri.host
                        val path = uri.path
                        val url = uri.toString()
                        val localScheme = Scheme(scheme, host, path, params, url)
                        // Posting keeps scheme handling on the UI thread, whatever thread delivers
                        // the log callback.
                        Handler(Looper.getMainLooper()).post {
                            PromotionImpl.processPromotionScheme(localScheme)
                        }
                    }
                }

                override fun onLoadingComplete(webViewInfo: PromotionView.WebViewInfo) {
                    val networkInfo : PromotionNetwork.WebViewInfo = PromotionNetwork.WebViewInfo(JSONObject(webViewInfo.toString()))
                    PromotionNetwork.newsLogOpenAPI(networkInfo) { }
                }
            })
            .build()
        // Kept both in the shared PromotionImpl field, which the close path reads and clears, and
        // in this instance, which the lifecycle callbacks use.
        PromotionImpl.mPromotionDialog = dialog
        this.dialog = dialog
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // If the dialog never requested a close, this starts one. Because that close is posted
        // with a delay, it runs after onDestroy returns.
        if (PromotionImpl.mPromotionDialogListener != null) {
            PromotionImpl.mPromotionDialogListener!!.needDialogClosed(ResultAPI())
        }
        // When isCalledFinish reports false, the dialog is also dismissed here immediately rather
        // than waiting for the delayed close.
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged()
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Results go straight to PromotionImpl without calling the base implementation.
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

}
