/*
 * A full-screen translucent dialog that steps through a Builder's list of promotion entries, one
 * page at a time, with index marking the one shown. An entry whose banner image is null or blank
 * gets a PromotionCustomViewBanner web page; any other entry gets a PromotionViewImageBanner. The
 * close button, the web banner's button and back all call next, which records "don't show again"
 * for the current entry and advances. Past the last entry, and on any scheme raised by a page, the
 * listener is asked to close, and the dialog does not dismiss itself. The constructor shows entry
 * 0 at once, so the list must not be empty.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.CheckBox
import android.widget.FrameLayout
import com.galvivo.ResultAPI
import com.galvivo.core.Scheme
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewImageBanner

/**
 * Shows the promotions of a list one after another: a picture banner when the promotion has an
 * image, its web page otherwise. Closing the last one, or a scheme from a page, asks the
 * PromotionDialogListener to close; the host dismisses the dialog.
 */
class PromotionDialog private constructor(private val activity: Activity, private val builder: Builder) :
    Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

    /**
     * Reaching list.size marks the list as finished, and after that next does nothing.
     */
    private var index = 0
    private val content: FrameLayout
    private val dontShowAgain: CheckBox
    /**
     * The full-screen video view added by onPlayback, kept so that it can be removed when playback
     * ends.
     */
    private var playbackView: View? = null

    init {
        setContentView(R.layout.promotion_dialog)
        // Back never cancels the dialog directly, because onBackPressed sends it to next instead.
        setCancelable(false)
        // Stretches the window to match its parent in both directions.
        onConfigurationChanged()
        content = findViewById(R.id.promotion_dialog_content)
        dontShowAgain = findViewById(R.id.promotion_dialog_dont_show)
        // Forced promotions and a zero period offer no "don't show again".
        dontShowAgain.visibility = if (builder.forced || builder.period <= 0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.promotion_dialog_close).setOnClickListener { next() }
        setOnShowListener { builder.dialogListener.onDialogShow() }
        HiveGamepad.attach(window)
        showPage()
    }

    private fun showPage() {
        val info = builder.list[index]
        // Reset on every page, so a tick applies only to the entry it was set on.
        dontShowAgain.isChecked = false
        content.removeAllViews()
        // A missing detail, a missing image and a blank image all lead to the web page.
        content.addView(if (info.bannerDetail?.img.isNullOrBlank()) {
            PromotionCustomViewBanner(activity, info, "").apply {
                buttonClickedListener = PromotionView.ButtonClickedListener { next() }
                // The first configured locale's language, for example "en", is passed with the
                // entry to build the post data, which is null when no function is set.
                val langCode = context.resources.configuration.locales[0].language
                initialize(activity, info.url, builder.postDataFunc?.invoke(info, langCode), null,
                    webViewClient { onScheme(it) }, builder.chromeClient)
            }
        } else {
            PromotionViewImageBanner(activity, info, builder.imageBannerListener)
        })
    }

    private fun onScheme(scheme: Scheme) {
        // The scheme callback's Boolean result is ignored: the listener is asked to close, with
        // the scheme's URL, in every case.
        builder.schemeEventFunc?.invoke(scheme)
        builder.dialogListener.needDialogClosed(ResultAPI(), scheme.url)
    }

    /** Closes the current promotion, remembering "don't show again", and shows the next one. */
    private fun next() {
        // Guards calls that come after the last entry was closed, such as a second tap while the
        // host is dismissing.
        if (index >= builder.list.size) return
        // The entry's pid as a string and the period in days go to hideFor.
        if (dontShowAgain.isChecked) PromotionImpl.hideFor(builder.list[index].pid.toString(), builder.period)
        // With three entries, closing index 2 makes index 3, which equals the size, so the
        // listener gets needDialogClosed and no page is shown.
        if (++index < builder.list.size) showPage() else builder.dialogListener.needDialogClosed(ResultAPI())
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() = next()

    /** A video of a page plays full screen in landscape: [view] is its view, null at its end. */
    fun onPlayback(view: View?) {
        // Without a window or a content view, the call is ignored.
        val root = window?.findViewById<ViewGroup>(android.R.id.content) ?: return
        if (view != null) {
            playbackView = view
            root.addView(view, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            builder.dialogListener.onPlaybackStart(ResultAPI())
        } else if (playbackView != null) {
            root.removeView(playbackView)
            playbackView = null
            builder.dialogListener.onPlaybackFinish(ResultAPI())
        }
    }

    fun onConfigurationChanged() {
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * This and dismissOfferwall both just dismiss the dialog.
     */
    fun dismissMercury() = dismiss()

    fun dismissOfferwall() = dismiss()

    /**
     * needDialogClosed carries the scheme's URL when a page raised a scheme, and has no URL when
     * the list ran out.
     */
    interface PromotionDialogListener {
        fun needDialogClosed(result: ResultAPI, scheme: String)
        fun needDialogClosed(result: ResultAPI)
        fun onDialogShow()
        fun onPlaybackStart(result: ResultAPI)
        fun onPlaybackFinish(result: ResultAPI)
    }

    class Builder(
        private val activity: Activity,
        internal val list: ArrayList<PromotionView.WebViewInfo>,
        internal val dialogListener: PromotionDialogListener
    ) {
        internal var forced = false
        internal var schemeEventFunc: ((Scheme) -> Boolean)? = null
        internal var postDataFunc: ((PromotionView.WebViewInfo, String) -> String?)? = null
        internal var chromeClient: WebChromeClient? = null
        /**
         * Zero by default, which hides the "don't show again" box.
         */
        internal var period = 0
        internal var imageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

        fun setForced(forced: Boolean) = apply { this.forced = forced }
        fun setSchemeEventFunc(func: (Scheme) -> Boolean) = apply { schemeEventFunc = func }
        fun setGeneratePostDataFunc(func: (PromotionView.WebViewInfo, String) -> String?) = apply { postDataFunc = func }
        fun setPromotionWebChromeClient(client: WebChromeClient) = apply { chromeClient = client }
        /** Days a promotion stays hidden after "don't show again". */
        fun setBannerDontShowAgainPeriod(days: Int) = apply { period = days }
        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener) = apply { imageBannerListener = listener }
        /**
         * Only forced and the period check for the box are read once in the constructor; the other
         * fields are read again on each page or close.
         */
        fun build() = PromotionDialog(activity, this)
    }
}
