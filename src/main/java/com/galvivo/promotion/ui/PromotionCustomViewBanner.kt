/*
 * A promotion banner view that inflates its own layout, hosts a HiveWebView and adds a bottom bar
 * with back, forward, refresh and close buttons. onCreateView inflates the layout into this view,
 * asks the base class to show the URL, then wires the buttons. onCreateWebView finds the web view
 * and the loading indicators by id in that inflated layout. When an appearance is present, its
 * colors tint the frame, the bar and the buttons, and the buttons get their click handlers. A
 * history listener stored in mWebViewHistoryListener enables or greys out the buttons from the web
 * view's back-forward list and the backUrlIndex and forwardUrlIndex values.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.galvivo.core.webview.HiveWebView
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect

class PromotionCustomViewBanner : PromotionView {
    /* Custom View */
    private lateinit var myWebView: HiveWebView

    /**
     * Assigned in initButtons from the inflated layout.
     */
    internal lateinit var btnPrev: ImageView
    internal lateinit var btnNext: ImageView
    internal lateinit var btnRefresh: ImageView
    internal lateinit var btnClose: ImageView

    constructor(activity: Activity, url: String) : super(activity, url) {

    }

    constructor(activity: Activity, webViewInfo: WebViewInfo, showAlways: String) : super(
        activity,
        webViewInfo,
        showAlways
    ) {

    }

    override fun onCreateWebView(): HiveWebView {
        myWebView = findViewById<HiveWebView>(Resource.getViewId(mActivity, "promotion_customview_v2_webview"))

        promotion_view_spinner = findViewById(Resource.getViewId(mActivity, "promotion_view_spinner"))
        promotion_customview_loading_progress =
            findViewById(Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar"))
        return myWebView
    }

    override fun onCreateView(url: String) {
        // Passing this as root attaches the layout to this view, and View.inflate then returns
        // that root, so the cast holds.
        mRoot = View.inflate(mActivity, Resource.getLayoutId(mActivity, "promotion_customview_v2_banner"), this) as PromotionView
        this.showWebView(url)
        initButtons()
    }

    private fun initButtons() {
        val bottomView = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom"))
        val bg = findViewById<LinearLayout>(Resource.getViewId(mActivity, "promotion_customview_v2_bg"))
        btnPrev = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_next"))
        btnRefresh = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById<ImageView>(Resource.getViewId(mActivity, "promotion_customview_v2_btn_close"))

        // Only a non-null appearance attaches click handlers; without one the buttons get icons
        // but do nothing when tapped. Color.parseColor throws on a color string it cannot parse.
        mWebViewInfo.appearance?.let { appearance ->
            (bg.background.current as GradientDrawable).let {
                it.setColor(Color.parseColor(appearance.frameColor))
            }
            bottomView.setBackgroundColor(Color.parseColor(appearance.navbarColor))

            btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
            btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
            btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
            btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

            btnPrev.setTouchEffect(color = Color.parseColor(appearance.frameColor)) {
                // The index is passed as a step offset, so -2 goes back two entries; zero means
                // there is nowhere to go.
                if (backUrlIndex != 0)
                    myWebView.goBackOrForward(backUrlIndex)
            }

            btnNext.setTouchEffect(color = Color.parseColor(appearance.frameColor)) {
                if (forwardUrlIndex != 0)
                    myWebView.goBackOrForward(forwardUrlIndex)
            }

            btnRefresh.setTouchEffect(color = Color.parseColor(appearance.frameColor)) {
                myWebView.reload()
            }

            btnClose.setTouchEffect(color = Color.parseColor(appearance.frameColor)) {
                // Dropping the listener stops further button updates once the banner is closed.
                if (mWebViewHistoryListener != null) {
                    mWebViewHistoryListener = null
                }
                buttonClickedListener?.onClose()
            }
        }

        btnPrev.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector"))
        btnNext.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector"))
        btnRefresh.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector"))
        btnClose.setImageResource(Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector"))

        // Registered after the buttons are found, because it reads all of them.
        mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
            override fun checkHistoryAndUpdateButtons() {
                val historyList = myWebView.copyBackForwardList()

                // An empty history still allows a reload, but not back or forward.
                if (historyList.size == 0) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, true)
                    return
                }

                val currentItem = historyList.getItemAtIndex(historyList.currentIndex)
                // On the embedded error page all three buttons are disabled, refresh included.
                if (currentItem != null && currentItem.url.contains("hive_error_embed.html")) {
                    updateButtons(btnPrev, false)
                    updateButtons(btnNext, false)
                    updateButtons(btnRefresh, false)
                    return
                }

                // A zero offset disables the button, matching the click handlers that ignore zero.
                if (backUrlIndex == 0) {
                    updateButtons(btnPrev, false)
                } else {
                    updateButtons(btnPrev, true)
                }

                if (forwardUrlIndex == 0) {
                    updateButtons(btnNext, false)
                } else {
                    updateButtons(btnNext, true)
                }

                updateButtons(btnRefresh, true)
            }
        }
    }

    /**
     * Disabling also recolors the button with the inactive color; with no appearance only
     * isEnabled changes.
     */
    private fun updateButtons(btn: ImageView, enable: Boolean) {
        btn.isEnabled = enable
        // Without an appearance there are no colors to apply
        if (enable) {
            mWebViewInfo.appearance?.let {
                btn.setColorFilter(Color.parseColor(it.frameColor))
            }
        } else {
            mWebViewInfo.appearance?.let {
                btn.setColorFilter(Color.parseColor(it.navbarButtonInactiveColor))
            }
        }
    }
}
