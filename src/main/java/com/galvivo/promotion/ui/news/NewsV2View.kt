/*
 * Hosts a web page inside or over the news screen. Construction calls load, which sets up the
 * inherited web view with the url and basePostData as the post body. Its client sends non-web
 * schemes to NewsV2Activity.schemeEventFunc, and it uses the shared chrome client. onCreateView
 * adds the web view and a back button; that button, and onBackPressed once history runs out, call
 * the ButtonClickListener. Saving keeps the url and back-button flag so a restore can load the
 * page again.
 */
package com.galvivo.promotion.ui.news

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.galvivo.core.webview.HiveWebView
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.PromotionWebViewClient
import com.galvivo.ui.common.view.HiveView
import org.json.JSONObject

/**
 * A page opened over the news screen: a web view (posting basePostData) with an optional back
 * button. Schemes from the page go to NewsV2Activity.schemeEventFunc.
 */
abstract class NewsV2View(
    private val newsActivity: NewsV2Activity,
    private var url: String,
    private val basePostData: JSONObject?,
    private var showBackButton: Boolean
) : HiveView(newsActivity) {

    enum class ViewType { FrameView, FullScreenView }

    interface ButtonClickListener {
        fun onBack()
    }

    abstract val viewType: ViewType
    private var buttonClickListener: ButtonClickListener? = null

    /**
     * Runs in the base init, so load uses the constructor values before any subclass init, such as
     * the orientation lock.
     */
    init {
        load()
    }

    private fun load() {
        // An empty url leaves the view blank with no web view set up; NewsV2FrameView(activity)
        // starts this way.
        if (url.isEmpty()) return
        // Clears the previous web view and button so loading again leaves no old views behind.
        removeAllViews()
        initialize(newsActivity, url, basePostData?.toString(), null, PromotionWebViewClient {
            // Schemes are dropped while PromotionImpl.showNews has not yet set schemeEventFunc.
            if (NewsV2Activity.isSchemeEventFuncInitialized()) NewsV2Activity.schemeEventFunc(it)
        }, NewsV2Activity.promotionWebChromeClient)
    }

    override fun onCreateView(activity: Activity) {
        // Each call assigns a fresh HiveWebView to the inherited webView.
        webView = HiveWebView(activity)
        addView(webView)
        addView(AppCompatImageView(activity).apply {
            id = R.id.promotion_news_back
            setImageResource(R.drawable.promotion_customview_btn_prev_vector)
            visibility = if (showBackButton) View.VISIBLE else View.GONE
            setOnClickListener { buttonClickListener?.onBack() }
        })
    }

    fun setOnButtonClickListener(listener: ButtonClickListener) {
        buttonClickListener = listener
    }

    /** Back goes through the page history first, then closes the view. */
    fun onBackPressed() {
        // With no listener set, Back at the start of history does nothing.
        if (canGoBack()) goBack() else buttonClickListener?.onBack()
    }

    /**
     * Only the url and the back-button flag are saved, not the page history, so a restore loads
     * the url from the start.
     */
    fun onSaveInstanceState(outState: Bundle) {
        outState.putString(KEY_URL, url)
        outState.putBoolean(KEY_BACK_BUTTON, showBackButton)
    }

    fun onRestoreInstanceState(state: Bundle) {
        url = state.getString(KEY_URL, "")
        // A missing flag defaults to showing the button.
        showBackButton = state.getBoolean(KEY_BACK_BUTTON, true)
        load()
    }

    private companion object {
        const val KEY_URL = "news_v2_view_url"
        const val KEY_BACK_BUTTON = "news_v2_view_back_button"
    }
}

/** A page inside the content frame of the news screen. */
class NewsV2FrameView(activity: NewsV2Activity, forced: Boolean, url: String, basePostData: JSONObject?, showBackButton: Boolean) :
    NewsV2View(activity, url, basePostData, showBackButton) {
    /**
     * Empty url, back button shown, posting the activity's basePostData; nothing loads until
     * onRestoreInstanceState supplies a url.
     */
    constructor(activity: NewsV2Activity) : this(activity, false, "", NewsV2Activity.basePostData, true)

    override val viewType = ViewType.FrameView
}

/** A page over the whole screen; "landscape" or "portrait" locks the screen while it shows. */
class NewsV2FullScreenView(
    activity: NewsV2Activity, url: String, basePostData: JSONObject?, showBackButton: Boolean, val orientation: String?
) : NewsV2View(activity, url, basePostData, showBackButton) {
    override val viewType = ViewType.FullScreenView

    /**
     * Any other value, null included, leaves the screen orientation as it is.
     */
    init {
        when (orientation) {
            "landscape" -> activity.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE)
            "portrait" -> activity.lockOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT)
        }
    }
}
