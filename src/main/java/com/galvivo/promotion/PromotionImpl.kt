/*
 * Turns each promotion request into a server call and then a screen. showPromotion,
 * showCustomContents and showOfferwall all go through fetch, which calls PromotionNetwork.initAPI
 * and drops hidden promotions. fetch then either reports CLOSED to the listener or hands the list
 * to a launcher. Launchers start HiveUiActivity with a lifecycle object, or, for news, fill
 * NewsV2Activity's static fields and start that activity. mShowingPromotion and mShowingOfferwall
 * keep two screens from opening at once, and onFail clears them when nothing shows. Hide-until
 * times live in Property, and the pending file chooser callback is held until onActivityResult
 * delivers the pick.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import app.lookup.c
import com.galvivo.Promotion
import com.galvivo.Promotion.PromotionViewListener
import com.galvivo.Promotion.PromotionViewResultType
import com.galvivo.Promotion.PromotionWebviewType
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys.KEY_language
import com.galvivo.core.Scheme
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionReviewDialog
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

/**
 * Runs the promotion calls: fetches what to show from the platform server and starts the screen
 * or dialog for it. The state of the screen on show is kept here for the lifecycles.
 */
object PromotionImpl {
    /**
     * The dialog now on screen, if any; PromotionWebChromeClient sends full-screen video to it and
     * does nothing while it is null.
     */
    var mPromotionDialog: PromotionDialog? = null
    var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null
    var mPromotionDialogOfferwallListener: PromotionDialog.PromotionDialogListener? = null
    /** A promotion, custom contents or the news is on screen; with the offerwall they share one dialog slot, so one shows at a time. */
    val mShowingPromotion = AtomicBoolean(false)
    /**
     * Set by showOfferwall before its fetch and cleared here only by that fetch's onFail;
     * showPromotion and showCustomContents refuse while it is true.
     */
    var mShowingOfferwall = false

    /**
     * Request code that onActivityResult matches before handing a picked file to
     * fileChooserCallback.
     */
    private const val FILE_CHOOSER_REQUEST = 0x7e1
    /**
     * Prefix of the Property key that holds a hide-until time in epoch milliseconds; the key ends
     * with "news" or a pid.
     */
    private const val DONT_SHOW_UNTIL = "promotion_dont_show_until_"
    /**
     * A Long, so days * DAY_MS is computed in Long and can't overflow Int; 3 days give
     * 259,200,000.
     */
    private const val DAY_MS = 24 * 60 * 60 * 1000L
    /**
     * The one pending file chooser callback; a new chooser first answers the old one with null.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * One listener object for every news screen, so a clickedTime the screen stores stays for the
     * life of the process.
     */
    private val newsMenuListener = object : NewsV2Activity.MenuListener {
        override var clickedTime: JSONObject? = null
    }

    /**
     * News goes to NewsV2Activity, any other type to a HiveUiActivity lifecycle; isForced shows
     * content the user hid.
     */
    fun showPromotion(apiName: String, type: PromotionWebviewType, isForced: Boolean, listener: PromotionViewListener?) {
        // getAndSet claims the slot atomically, so of two calls at once only the first sees false;
        // when the offerwall flag is already true, the short-circuit leaves mShowingPromotion
        // untouched.
        if (mShowingOfferwall || mShowingPromotion.getAndSet(true)) return closed(apiName, listener, ResultAPI.Code.PromotionAlreadyShowing)
        // Hidden news is refused before any request, so the slot claimed above must be released
        // here, since fetch's onFail is never reached.
        if (type == PromotionWebviewType.NEWS && !isForced && isHidden(NEWS)) {
            mShowingPromotion.set(false)
            return closed(apiName, listener, ResultAPI.Code.PromotionNoContents)
        }
        // The lowercased enum name is the server type, e.g. NEWS becomes "news", which also
        // matches the NEWS constant that fetch checks.
        fetch(apiName, type.name.lowercase(), null, isForced, listener, { mShowingPromotion.set(false) }) { init, list ->
            if (type == PromotionWebviewType.NEWS) showNews(init, isForced, listener)
            else launch(InternalShowPromotionLifecycle(list, isForced, init, apiName, type, listener))
        }
    }

    /**
     * Always forced, so a hidden pid still shows; contentsKey goes to the server as its key.
     */
    fun showCustomContents(apiName: String, type: Promotion.PromotionCustomType, contentsKey: String, listener: PromotionViewListener?) {
        if (mShowingOfferwall || mShowingPromotion.getAndSet(true)) return closed(apiName, listener, ResultAPI.Code.PromotionAlreadyShowing)
        fetch(apiName, type.name.lowercase(), contentsKey, true, listener, { mShowingPromotion.set(false) }) { init, list ->
            launch(CustomContentsActivityLifecycle(list, init, apiName, listener, type, contentsKey))
        }
    }

    fun showOfferwall(apiName: String, listener: PromotionViewListener?) {
        // Only reads the promotion flag without claiming it; the offerwall's own flag is set on
        // the next line.
        if (mShowingOfferwall || mShowingPromotion.get()) return closed(apiName, listener, ResultAPI.Code.PromotionAlreadyShowing)
        mShowingOfferwall = true
        // The Init is not passed on, only the filtered list.
        fetch(apiName, OFFERWALL, null, true, listener, { mShowingOfferwall = false }) { _, list ->
            launch(OfferwallActivityLifecycle(list, apiName, listener))
        }
    }

    /**
     * No server call; the lifecycle gets the texts directly.
     */
    fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener) =
        launch(UAShareActivityLifecycle(inviteMessage, inviteLink, isIdentifier, listener))

    /** Without the server's texts no dialog can show, and the exit is cancelled. */
    fun showExit(activity: Activity, listener: PromotionExitDialog.PromotionExitDialogListener?) =
        PromotionNetwork.moreGamesAPI {
            if (it.response.isSuccess) PromotionExitDialog(activity, it.response, listener).show() else listener?.onCancel()
        }

    fun showReview(activity: Activity, listener: PromotionReviewDialog.PromotionReviewDialogListener?) =
        PromotionNetwork.initAPI(REVIEW, null) {
            // When the response carries no review, the listener hears onCancel instead of a
            // dialog.
            val review = it.response.review
            if (review != null) PromotionReviewDialog(activity, review, listener).show() else listener?.onCancel()
        }

    fun showEngagementError(activity: Activity, listener: EngagementErrorDialog.EngagementErrorDialogListener?) =
        EngagementErrorDialog(activity, listener).show()

    /**
     * Asks the server for the promotions of [type]. Those hidden by "don't show again" drop out
     * unless [isForced]; with none left (or no answer) [onFail] runs and the listener hears CLOSED.
     */
    private fun fetch(
        apiName: String, type: String, key: String?, isForced: Boolean, listener: PromotionViewListener?,
        onFail: () -> Unit, start: (Init, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit
    ) = PromotionNetwork.initAPI(type, key) { init ->
        val list = init.response.webViewInfoList.filterTo(ArrayList()) { isForced || !isHidden(it.pid.toString()) }
        when {
            // A failed request passes the server's own result to the listener, not a local code.
            init.response.isFailure -> {
                // The showing flag is released before the listener hears CLOSED, so a listener
                // that calls show again from onPromotionView isn't refused.
                onFail()
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, init.response.result.toString())
                listener?.onPromotionView(init.response.result, PromotionViewResultType.CLOSED)
            }
            // News is exempt because showNews builds its screen from navigation and bannerLists,
            // not this list, so it opens even with no pid left.
            list.isEmpty() && type != NEWS -> {
                onFail()
                closed(apiName, listener, ResultAPI.Code.PromotionNoContents)
            }
            else -> start(init, list)
        }
    }

    /**
     * Reports a refusal built locally: a ResultAPI of -1, code and apiName, logged and then sent
     * as CLOSED.
     */
    private fun closed(apiName: String, listener: PromotionViewListener?, code: ResultAPI.Code) {
        val result = ResultAPI(-1, code, apiName)
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
        listener?.onPromotionView(result, PromotionViewResultType.CLOSED)
    }

    /**
     * Every HiveUiActivity screen starts from the init context, not the caller's activity.
     */
    private fun launch(lifecycle: OnActivityLifecycle) = HiveUiActivity.launch(HiveCoreInitializer.initContext, lifecycle)

    /** Hands the news screen its data and listeners, then opens it. */
    private fun showNews(init: Init, isForced: Boolean, listener: PromotionViewListener?) {
        // One holder shared by the button listener and the view listener for the caller's
        // listener.
        val showPromotionListener = Ref.ObjectRef<PromotionViewListener?>().apply { element = listener }
        // Fragments and pages of the news screen read these static fields, so they are filled
        // before the activity starts.
        NewsV2Activity.navigation = init.response.navigation
        NewsV2Activity.bannerLists = init.response.bannerLists
        NewsV2Activity.basePostData = PromotionNetwork.basePostData()
        NewsV2Activity.schemeEventFunc = ::processPromotionScheme
        NewsV2Activity.promotionWebChromeClient = PromotionWebChromeClient()
        NewsV2Activity.setOnButtonClickedListener(InternalShowPromotionButtonListener(showPromotionListener))
        NewsV2Activity.setOnMenuListener(newsMenuListener)
        NewsV2Activity.setOnForceListener(object : NewsV2Activity.ForceListener {
            // Hides the type the screen names for the server's dontShowAgainPeriod in days,
            // through hideFor.
            override fun onClickedForceButton(type: String) = hideFor(type, init.response.dontShowAgainPeriod)
            // Returns the stored hide-until string as it is.
            override fun getSavedForceTime(key: String) = Property.INSTANCE.getValue(DONT_SHOW_UNTIL + key, "")
        })
        NewsV2Activity.setOnViewListener(object : NewsV2Activity.OnViewListener {
            // OPENED reaches the caller once per news screen, however often onView fires.
            private var opened = false
            override fun onView() {
                if (opened) return
                opened = true
                showPromotionListener.element?.onPromotionView(ResultAPI(), PromotionViewResultType.OPENED)
            }
        })
        // The portrait flag is true only when the configured orientation is exactly "portrait".
        val data = NewsV2Activity.Data(isForced, NEWS, null, Configuration.hiveOrientation == "portrait")
        val context = HiveCoreInitializer.initContext
        // FLAG_ACTIVITY_NEW_TASK is needed because the init context may not be an activity.
        context.startActivityCatching(Intent(context, NewsV2Activity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("bundle", Bundle().apply { putParcelable("data", data) }))
    }

    /** Hides the promotion [key] ("news" or a pid) for [days]. */
    fun hideFor(key: String, days: Int) {
        // Stores now plus days in epoch ms and writes the properties out at once; days 7 at now T
        // gives T + 604,800,000, and 0 or fewer days hide nothing.
        Property.INSTANCE.setValue(DONT_SHOW_UNTIL + key, (System.currentTimeMillis() + days * DAY_MS).toString())
        Property.INSTANCE.writeProperties()
    }

    /**
     * Hidden only while the stored time is in the future; a missing or non-numeric value counts as
     * 0 and so never hides.
     */
    private fun isHidden(key: String) =
        (Property.INSTANCE.getValue(DONT_SHOW_UNTIL + key)?.toLongOrNull() ?: 0) > System.currentTimeMillis()

    /**
     * Goes through JSON text, so every field of the server object reaches
     * PromotionView.WebViewInfo, not just pid.
     */
    fun convertWebViewInfoList(list: ArrayList<PromotionNetwork.WebViewInfo>) =
        list.mapTo(ArrayList()) { PromotionView.WebViewInfo(JSONObject(it.toString())) }

    /**
     * A link a promotion sends: the news screen opens it when it names a news view, any other
     * goes to the app or browser that takes it.
     */
    fun processPromotionScheme(scheme: Scheme): Boolean {
        // While a news screen exists and the scheme has the parameter named by c.cj(), the page
        // opens inside that screen.
        val news = NewsV2Activity.instance
        if (news != null && scheme.parameter.containsKey(c.cj())) {
            news.addView(scheme)
            return true
        }
        // The return is false only when the block given to startActivityCatching has run.
        var opened = true
        HiveCoreInitializer.initContext.startActivityCatching(
            Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)) { opened = false }
        return opened
    }

    /** The body posted to a promotion page: the game's identity, the promotion and the language. */
    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, langCode: String): String? =
        PromotionNetwork.basePostData().put("pid", webViewInfo.pid).put(KEY_language, langCode).toString()

    /** A page's full-screen video is the dialog's playback; a page's file input picks a file. */
    class PromotionWebChromeClient : WebChromeClient() {
        // Full-screen video goes only to mPromotionDialog; with none set, the request is ignored.
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            mPromotionDialog?.onPlayback(view)
        }

        override fun onHideCustomView() {
            mPromotionDialog?.onPlayback(null)
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            // Without an activity context there is nothing to start for a result, so false
            // declines the chooser.
            val activity = webView.context as? Activity ?: return false
            // A chooser still pending is answered with null before its callback is replaced, so
            // its page isn't left waiting.
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = filePathCallback
            @Suppress("DEPRECATION")
            activity.startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSER_REQUEST)
            return true
        }
    }

    /**
     * Must be called from the activity's onActivityResult for a pick to arrive; other request
     * codes are ignored.
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != FILE_CHOOSER_REQUEST) return
        // A cancel or missing data gives null, which tells the page nothing was picked; a pick
        // gives a one-item array.
        fileChooserCallback?.onReceiveValue(data?.data?.takeIf { resultCode == Activity.RESULT_OK }?.let { arrayOf(it) })
        // Cleared so a later result can't answer this chooser a second time.
        fileChooserCallback = null
    }

    /**
     * Server type names; NEWS is also the hide key of the news screen.
     */
    private const val NEWS = "news"
    private const val OFFERWALL = "offerwall"
    private const val REVIEW = "review"
}
