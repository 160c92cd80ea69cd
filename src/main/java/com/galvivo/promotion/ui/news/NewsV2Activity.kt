/*
 * Shows a tabbed promotion screen with one fragment per navigation menu entry, a tab list to
 * switch between them, an optional overlay view on top, a hold-to-press "force" button and a close
 * button. Callers set the companion state (navigation, basePostData, bannerLists and the
 * listeners) before starting the activity, because onCreate reads it to build the fragments and
 * tabs. onCreate reads Data from the intent. It then either rebuilds the overlay, orientation lock
 * and page index from saved state, or picks the start page and adds the fragments. After that it
 * wires the force layout, tabs and close button. Overlays come in through addView and leave
 * through removeFrameView or removeFullscreenView, and onSaveInstanceState records enough about
 * the open one for restoreState to rebuild it.
 */
package com.galvivo.promotion.ui.news

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

import app.lookup.a_2
import app.lookup.b
import app.lookup.c
import app.lookup.d
import app.lookup.e
import app.lookup.f
import app.lookup.g

import com.galvivo.HiveActivity
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.core.gamepad.HiveGamepad
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import com.galvivo.promotion.R
import com.galvivo.promotion.ui.SmoothScrollLinearLayoutManager
import com.galvivo.promotion.ui.util.RecyclerViewDecoration
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.ui.common.controller.HiveUiOrientationController
import com.galvivo.ui.common.controller.HiveUiOrientationHelper
import com.galvivo.ui.view.HiveAnimationButton

import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

/**
 * NewsV2 Activity.
 */
class NewsV2Activity : AppCompatActivity(), HiveUiOrientationController {

    /**
     * Called through viewListener at the end of each onCreate, after the layouts, tabs and close
     * button are set up.
     */
    interface OnViewListener { fun onView() }

    /**
     * Companion state is process-wide, so it outlives a single instance and is still there when
     * the activity is recreated.
     */
    companion object {
        /**
         * Bundle keys used by onSaveInstanceState and restoreState. Both methods must use the same
         * key for each value.
         */
        private val KEY_ACTIVITY_ORIENTATION = d.bi()
        private val KEY_SHOWING_VIEW_TYPE = e.bs()
        private val KEY_PAGE_INDEX = f.bq()
        private val KEY_FULLSCREEN_VIEW_ORIENTATION = f.bo()

        /**
         * Set at the start of onCreate and cleared in onDestroy. isShow reports whether an
         * instance exists between those two points.
         */
        var instance: NewsV2Activity? = null
            private set
        fun isShow(): Boolean {
            return instance != null
        }

        /**
         * Its menuList drives the start page, the fragments and the tab list. If it is null,
         * initFragment finds no fragments and finishes the activity.
         */
        var navigation: Navigation? = null
        var basePostData: JSONObject? = null
        var downloadBannerList: ConcurrentHashMap<Int, String> = ConcurrentHashMap()
        /**
         * Keyed by menu id. initFragment reads it to hand each banner fragment its banners, and a
         * missing entry passes null.
         */
        var bannerLists: ConcurrentHashMap<Int, BannerList> = ConcurrentHashMap()
        /**
         * Reading this before it is assigned throws, so callers check isSchemeEventFuncInitialized
         * first.
         */
        lateinit var schemeEventFunc: (Scheme) -> Boolean
        fun isSchemeEventFuncInitialized(): Boolean {
            return ::schemeEventFunc.isInitialized
        }
        var giftPidList: ArrayList<Int>? = null

        var forceListener: ForceListener? = null
        /**
         * Each setter ignores null, so passing null keeps the current listener. To clear one,
         * assign the property directly.
         */
        fun setOnForceListener(listener: ForceListener?) {
            listener?.let { forceListener = it }
        }
        var buttonClickedListener: ButtonClickedListener? = null
        fun setOnButtonClickedListener(listener: ButtonClickedListener?) {
            listener?.let { buttonClickedListener = it }
        }
        var menuListener: MenuListener? = null
        fun setOnMenuListener(listener: MenuListener?) {
            listener?.let { menuListener = it }
        }
        var viewListener: OnViewListener? = null
        fun setOnViewListener(listener: OnViewListener?) {
            listener?.let { viewListener = it }
        }

        var promotionWebChromeClient: WebChromeClient? = null
    }

    // -99: orientation not locked
    var currentOrientation = -99

    /**
     * frame view add/remove
     */
    private lateinit var frameLayout: FrameLayout

    /**
     * full screen view add/remove
     */
    private lateinit var fullscreenLayout: FrameLayout

    /**
     * close button
     */
    private lateinit var closeBtn: HiveAnimationButton

    /**
     * force button
     */
    private lateinit var forceBtn: AppCompatImageView

    /**
     * text view for on/off force button
     */
    private lateinit var forceTextView: AppCompatTextView

    /**
     * tab recycler view
     */
    private lateinit var tabRecyclerView: RecyclerView

    /**
     * Created in onCreate before any path that can call finish, because finish calls destroy on
     * it.
     */
    lateinit var orientationHelper: HiveUiOrientationHelper
    lateinit var data: Data
    /**
     * Index into navigation.menuList of the tab to show. It is saved and restored across
     * recreation.
     */
    var pageIndex: Int = 0

    /**
     * frame view or full screen view currently shown
     */
    private var showingView: NewsV2View? = null

    /**
     * force button active state
     */
    private var isOnForce = false
    /**
     * The parcel stores each boolean as an int and writes the four fields in a fixed order.
     * createFromParcel must read them back in that same order.
     */
    data class Data(val isForced: Boolean, val type: String, val menu: String?, val isPortrait: Boolean) : Parcelable {
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(if (isForced) 1 else 0)
            dest.writeString(type)
            dest.writeString(menu)
            dest.writeInt(if (isPortrait) 1 else 0)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Data> = object : Parcelable.Creator<Data> {
                override fun createFromParcel(parcel: Parcel): Data {
                    // type is a non-null String, so the value written for it is never null, and
                    // the !! holds for parcels written by writeToParcel.
                    return Data(parcel.readInt() != 0, parcel.readString()!!, parcel.readString(), parcel.readInt() != 0)
                }

                override fun newArray(size: Int): Array<Data?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        // The theme is set before setContentView so the layout inflates with it, and applyStyle
        // with force true lets the promotion style override matching attributes.
        setTheme(com.galvivo.ui.R.style.Theme_Hive_AppCompat_Translucent)
        theme.applyStyle(Resource.getHiveStyleId(this, "Promotion"), true)
        setContentView(R.layout.activity_promotion_news_v2)

        orientationHelper = HiveUiOrientationHelper(this, Util.getSystemScreenOrientation(HiveActivity.recentActivity, Configuration.hiveOrientation))
        // API 33 and later use the type-safe getParcelable. A missing bundle or data entry falls
        // back to a forced, non-portrait Data whose type is "news" and whose menu is null.
        data = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getBundleExtra("bundle")?.getParcelable("data", Data::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getBundleExtra("bundle")?.getParcelable("data")
        } ?: Data(true, "news", null, false)

        // The views are looked up before restoreState, because restoring an overlay adds it to
        // frameLayout or fullscreenLayout.
        frameLayout = findViewById(R.id.frameLayout_frameLayout)
        fullscreenLayout = findViewById(R.id.fullscreen_frameLayout)
        forceBtn = findViewById(R.id.forceBtn)
        forceTextView = findViewById(R.id.forceTextView)
        closeBtn = findViewById(R.id.frame_close_btn)

        window?.let { Util.hideSystemUI(it) }
        HiveGamepad.attach(window)

        // Only a fresh start calls initState and so initFragment. On recreation,
        // supportFragmentManager brings back the fragments it held, and only the overlay, lock and
        // page index are restored here.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState)
        } else {
            requestedOrientation = Util.getSystemScreenOrientation(this, Configuration.hiveOrientation)
            initState()
        }

        // These run after pageIndex is settled, so the tab list opens on the chosen page.
        initForceLayout()
        initTabLayout(pageIndex)
        initCloseButton()

        viewListener?.onView()
        // An open overlay takes the back press first. Otherwise each NewsV2Fragment's own callback
        // is enabled only while it is visible, so the re-dispatch below reaches the visible
        // fragment, or the default handling when none is enabled.
        onBackPressedDispatcher.addCallback(this) {
            showingView?.let {
                it.onBackPressed()
            } ?: run {
                supportFragmentManager.fragments.forEach {
                    if (it is NewsV2Fragment) {
                        it.backPressedCallback.isEnabled = it.isVisible
                    }
                }
                // This callback disables itself while re-dispatching, so the dispatcher does not
                // call it again and loop, and is enabled again for the next press.
                this.isEnabled = false
                onBackPressedDispatcher.onBackPressed()
                this.isEnabled = true
            }
        }
    }

    /**
     * Activity 생성할 때, 기본 표시할 Fragment 의 index 결정, init Fragment.
     *
     */
    private fun initState() {
        // Picks the promotion type to open first, either g.ao() or the menu passed in Data. The
        // first menu entry with that promotionType sets pageIndex. With no match or a null value,
        // pageIndex stays 0.
        val goFirst = if (data.type == e.bt()) {
            g.ao()
        } else {
            data.menu
        }
        goFirst?.let { p ->
            navigation?.menuList?.let {
                for (i in 0 until it.size) {
                    if (it[i].promotionType == p) {
                        pageIndex = i
                        break
                    }
                }
            }
        }
        initFragment(pageIndex)
    }

    /**
     * -99 means no lock was saved, which happens whenever no overlay was open. valueOf throws if
     * the saved name matches no ViewType.
     */
    private fun restoreState(savedInstanceState: Bundle) {
        val orientation = savedInstanceState.getInt(KEY_ACTIVITY_ORIENTATION, -99)
        if (orientation != -99) {
            lockOrientation(orientation)
        }
        pageIndex = savedInstanceState.getInt(KEY_PAGE_INDEX, 0)

        val viewTypeName = savedInstanceState.getString(KEY_SHOWING_VIEW_TYPE)
        viewTypeName?.let { name ->

            when (NewsV2View.ViewType.valueOf(name)) {
                NewsV2View.ViewType.FrameView -> {
                    // Built with the short constructor. Its content comes from
                    // onRestoreInstanceState, which reads the same bundle the view wrote in
                    // onSaveInstanceState.
                    val frameView = NewsV2FrameView(this).apply {
                        setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                            override fun onBack() {
                                removeFrameView()
                            }
                        })
                        this.onRestoreInstanceState(savedInstanceState)
                    }
                    showingView = frameView
                    frameLayout.addView(frameView)
                }
                NewsV2View.ViewType.FullScreenView -> {
                    // Rebuilt with an empty url and the saved orientation, or "" when none was
                    // saved. The view's own restore is left to fill in what it showed.
                    val type = savedInstanceState.getString(KEY_FULLSCREEN_VIEW_ORIENTATION) ?: ""
                    val fullscreenLayout = NewsV2FullScreenView(this, "", basePostData, true,
                        type).apply {
                        setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                            override fun onBack() {
                                removeFullscreenView()
                            }
                        })
                        this.onRestoreInstanceState(savedInstanceState)
                    }
                    showingView = fullscreenLayout
                    this.fullscreenLayout.addView(fullscreenLayout)
                }
            }

        }

    }

    /**
     * pageIndex is always saved. The overlay state, type, orientation lock and full-screen
     * orientation are saved only when an overlay is open, so a restore without one leaves the
     * orientation unlocked.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState.putInt(KEY_PAGE_INDEX, pageIndex)
        showingView?.let {
            it.onSaveInstanceState(outState)
            outState.putString(KEY_SHOWING_VIEW_TYPE, it.viewType.name)
            outState.putInt(KEY_ACTIVITY_ORIENTATION, currentOrientation)
            if (it is NewsV2FullScreenView) {
                outState.putString(KEY_FULLSCREEN_VIEW_ORIENTATION, it.orientation)
            }
        }

        super.onSaveInstanceState(outState)
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Reapplies the system UI flags each time the window regains focus, since dialogs or other
        // windows can bring the bars back.
        if (hasFocus) {
            window?.let { it.decorView?.let { decorView -> Util.setSystemUiVisibility(decorView) } }
        }
    }

    /**
     * The bottom bar is INVISIBLE rather than GONE when the screen is forced, so it still takes
     * its height in layout. The margin set below therefore uses the same height whether or not the
     * bar is visible.
     */
    private fun initForceLayout() {
        val contentViewLayout = findViewById<FrameLayout>(R.id.contentViewLayout)
        val tabLayout =
            findViewById<ConstraintLayout>(R.id.tabLayout)
        val contentLayoutBottom =
            findViewById<ConstraintLayout>(R.id.contentLayout_bottom)
        contentLayoutBottom.visibility = if (data.isForced) {
            View.INVISIBLE
        } else {
            View.VISIBLE
        }

        val observer = contentLayoutBottom.viewTreeObserver
        if (observer.isAlive) {
            // The listener removes itself on its first call, so it runs after the first layout
            // only. For example, a 120 px bar plus 5 dp at density 2 (10 px) gives a tab layout
            // bottom margin of 130 px.
            observer.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    contentLayoutBottom.viewTreeObserver.removeOnGlobalLayoutListener(this)

                    val setDistance = {
                        val values = tabLayout.layoutParams as ViewGroup.MarginLayoutParams
                        values.bottomMargin = contentLayoutBottom.height + Util.convertDpToPx(this@NewsV2Activity, 5).toInt()
                        tabLayout.layoutParams = values
                    }

                    if (data.isForced) {
                        setDistance.invoke()
                    } else {
                        contentLayoutBottom.visibility = View.VISIBLE
                        setDistance.invoke()
                    }
                }
            })
        }

        // force text view size and text
        val point = Util.getScreenSize(this)
        // The resource factor times the screen height gives pixels, and dividing by scaledDensity
        // turns that into sp for the textSize setter. For example, 0.03 × 1080 px = 32.4 px, and
        // at scaledDensity 2.0 that becomes 16.2 sp.
        val textSize = Util.getFloat(this, b.bg()) * point.y / resources.displayMetrics.scaledDensity
        forceTextView.textSize = textSize
        forceTextView.text = Resource.getString(c.cf())

        val forceLayout = findViewById<ConstraintLayout>(R.id.forceLayout)
        // The pressed look follows the finger. It turns on at DOWN and while moving inside, and
        // turns off when the finger moves out or the gesture is cancelled. The listener fires only
        // when UP lands inside the view while it is still pressed.
        forceLayout.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (!isOnForce) {
                        isOnForce = true
                        startForceOnAnimation()
                    }
                }
                MotionEvent.ACTION_MOVE -> {
                    if (isViewInside(v, event)) {
                        if (!isOnForce) {
                            isOnForce = true
                            startForceOnAnimation()
                        }
                    } else {
                        if (isOnForce) {
                            isOnForce = false
                            startForceOffAnimation()
                        }
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (isOnForce) {
                        isOnForce = false
                        if (isViewInside(v, event)) {
                            // Posting runs the listener and finish after the current touch
                            // dispatch has returned. The listener gets data.type before the
                            // activity finishes.
                            Handler(Looper.getMainLooper()).post {
                                forceListener?.onClickedForceButton(data.type)
                                finish()
                            }
                        }
                    }

                }
                MotionEvent.ACTION_CANCEL -> {
                    if (isOnForce) {
                        isOnForce = false
                        startForceOffAnimation()
                    }
                }
                else -> {
                    // Other actions, such as extra pointers, are reported as unhandled. Every case
                    // above consumes the event by falling through to true.
                    return@setOnTouchListener false
                }
            }
            true
        }
    }

    /**
     * Only "banner" entries in the native area and "webview" entries produce a fragment. "notice",
     * "offerwall" and any other area are skipped, so the fragment list can be shorter than
     * menuList. That is why selection below matches by menu identity rather than by index.
     */
    private fun initFragment(selectedIndex: Int) {
        val fragments = ArrayList<NewsV2Fragment>()

        navigation?.menuList?.forEach { menu ->
            when (menu.contents?.area) {
                "native" -> {
                    menu.contents?.accept?.let {
                        when (it) {
                            "notice" -> {

                            }
                            "offerwall" -> {

                            }
                            "banner" -> {
                                val bannerList = bannerLists[menu.id]
                                fragments.add(NewsV2BannerFragment(menu, bannerList?.bannerList))
                            }
                        }
                    }
                }
                "webview" -> {
                    fragments.add(NewsV2WebFragment(menu, basePostData))
                }
            }
        }

        // With nothing to show, the activity finishes. onCreate still goes on with the rest of its
        // setup after this returns.
        if (fragments.isEmpty()) {
            Logger.w("[NewsV2Activity] initFragment() no fragment to show. menuList size: ${navigation?.menuList?.size}")
            finish()
            return
        }

        // Every fragment is added hidden, then the one for the selected menu is shown. For
        // example, with menuList [notice, banner, webview] and index 0, the notice entry has no
        // fragment, so the banner fragment is shown.
        supportFragmentManager.beginTransaction().apply {
            fragments.forEach {
                add(R.id.contentViewLayout, it)
                hide(it)
            }

            val selectedMenu = navigation?.menuList?.getOrNull(selectedIndex)
            val selected = fragments.find {
                it.menu === selectedMenu
            }

            show(selected ?: fragments[0])

            commit() //commit transaction
        }
    }

    /**
     * offerwall 을 표시한다.
     *
     * return
     *  @return true: offerwall fragment return, false: setting 된 navigation 에 offerwall 이 없을 경우
     *
     */
    fun showOfferwall(): Boolean {
        // Returns true at the first menu whose promotionType equals g.au(), after closing any
        // overlay and switching page and tabs to it. Returns false when navigation is null or no
        // entry matches.
        navigation?.let { nav ->
            nav.menuList?.forEachIndexed { index, menu ->
                if (menu.promotionType == g.au()) {
                    removeFrameView()
                    removeFullscreenView()
                    pageIndex = index
                    changeFragment(index)
                    initTabLayout(pageIndex)
                    return true
                }
            }
        }
        return false
    }

    /**
     * Runs from onCreate and from showOfferwall, and builds a fresh adapter with the given
     * selection each time. The tabs lay out horizontally in portrait and vertically otherwise.
     */
    private fun initTabLayout(selectedIndex: Int) {
        tabRecyclerView = findViewById(R.id.tabList)

        val layoutManager = if (Util.isPortrait(this)) {
            SmoothScrollLinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        } else {
            SmoothScrollLinearLayoutManager(this, RecyclerView.VERTICAL, false)
        }
        tabRecyclerView.layoutManager = layoutManager
        tabRecyclerView.smoothScrollToPosition(selectedIndex)

        // Spacing is 1 dp on mobile and 2 dp otherwise, converted to pixels for the decoration.
        val margin = if (Util.isMobile(this)) 1 else 2
        val paddingPx = Util.convertDpToPx(this, margin).toInt()

        // Removing the earlier decoration first keeps repeated calls from stacking spacing.
        if (tabRecyclerView.itemDecorationCount > 0) tabRecyclerView.removeItemDecorationAt(0)
        if (Util.isPortrait(this)) {
            tabRecyclerView.addItemDecoration(RecyclerViewDecoration(paddingPx))
        } else {
            tabRecyclerView.addItemDecoration(RecyclerViewDecoration(0, paddingPx))
        }

        navigation?.menuList?.let { menuList ->
            val clickedTimeList = menuListener?.clickedTime ?: JSONObject()
            val adapter =
                NewsV2TabRecyclerViewAdapter(this, menuList, selectedIndex, clickedTimeList)
            adapter.setOnItemClickListener(object : NewsV2TabRecyclerViewAdapter.OnItemClickListener {
                override fun onItemClick(v: View, position: Int) {
                    pageIndex = position
                    changeFragment(position)
                    tabRecyclerView.smoothScrollToPosition(position)
                }
            })
            tabRecyclerView.adapter = adapter
        }
    }

    private fun initCloseButton() {
        closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() {
                this@NewsV2Activity.finish()
            }
        })
    }

    /**
     * viewType is compared against lookup values. It opens an external browser, a frame overlay, a
     * full-screen overlay, or the in-app browser, which ignores an empty url. Any other value does
     * nothing. forced defaults to data.isForced at call time.
     */
    fun addView(viewType: String, url: String, showBackButton: Boolean = true,
        forced: Boolean = data.isForced, orientation: String = "") {
        when (viewType) {
            b.bm() -> {
                openExternalBrowser(url)
            }
            d.bo() -> {
                val frameView = NewsV2FrameView(this, forced, url, basePostData, showBackButton).apply {
                    setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                        override fun onBack() {
                            removeFrameView()
                        }
                    })
                }
                showingView = frameView
                frameLayout.addView(frameView)
            }
            d.bn() -> {
                val fullScreenView =
                    NewsV2FullScreenView(this, url, basePostData, showBackButton, orientation).apply {
                        setOnButtonClickListener(object : NewsV2View.ButtonClickListener {
                            override fun onBack() {
                                removeFullscreenView()
                            }
                        })
                    }
                showingView = fullScreenView
                fullscreenLayout.addView(fullScreenView)
            }
            a_2.bn() -> {
                if (url.isEmpty()) return
                val option = InAppBrowserData(url, true)
                // The in-app browser is opened with the initializer's context rather than this
                // activity.
                InAppBrowser.show(HiveCoreInitializer.initContext, option, object : InAppBrowser.InAppBrowserListener {
                    override fun onGoToOtherBrowserClick(option: InAppBrowserData) {
                        //Ignore
                    }
                })
            }
        }
    }

    /**
     * The back button is shown when its parameter is missing or equals the default value, and
     * hidden for any other value. The url is URL-decoded only when it is not blank, then passed on
     * with the forced flag left at its default.
     */
    fun addView(scheme: Scheme) {
        val viewType = scheme.parameter[c.cj()] ?: ""
        val defaultValue = e.bw()
        val showBackButton = (scheme.parameter[d.bm()]
            ?: defaultValue) == defaultValue
        var openUrl = scheme.parameter[c.ck()] ?: ""
        if (openUrl.isNotBlank()) {
            openUrl = URLDecoder.decode(openUrl, e.bx())
        }
        addView(viewType, openUrl, showBackButton)
    }

    /**
     * The isInitialized check lets this be called before onCreate has assigned the layouts. It
     * acts only while the layout has at least one child, and then clears showingView.
     */
    fun removeFrameView() {
        if (::frameLayout.isInitialized) {
            if (frameLayout.childCount >= 1) {
                frameLayout.removeView(showingView)
                showingView = null
            }
        }
    }

    /**
     * A full-screen view can lock the orientation, so closing it also releases the lock and resets
     * currentOrientation to -99.
     */
    fun removeFullscreenView() {
        if (::fullscreenLayout.isInitialized) {
            if (fullscreenLayout.childCount >= 1) {
                fullscreenLayout.removeView(showingView)
                showingView = null
                // 전체화면 view removed 상태에서 orientation 다시 풀기
                unlockOrientation()
            }
        }
    }

    /**
     * The fragment is matched to the menu by reference, so navigation must still hold the same
     * menu objects used when the fragments were built. An out-of-range index or an unmatched menu
     * is logged and ignored.
     */
    fun changeFragment(index: Int) {
        val menu = navigation?.menuList?.getOrNull(index)
        if (menu == null) {
            Logger.w("[NewsV2Activity] changeFragment() invalid menu index: $index")
            return
        }

        val newsV2Fragments =
            supportFragmentManager.fragments.filterIsInstance<NewsV2Fragment>()

        val showingFragment = newsV2Fragments.find { it.menu === menu }
        if (showingFragment == null) {
            Logger.w("[NewsV2Activity] changeFragment() no fragment for menu: ${menu.promotionType}")
            return
        }

        supportFragmentManager.beginTransaction().apply {
            // This hides every visible fragment in the manager, not only NewsV2Fragment ones,
            // before showing the target.
            val fragments = supportFragmentManager.fragments
            fragments.forEach { f ->
                if (!f.isHidden) {
                    hide(f)
                }
            }
            show(showingFragment)
            commit()
        }
    }

    override fun finish() {
        super.finish()
        // Turns off the closing transition animation.
        overridePendingTransition(0, 0)
        orientationHelper.destroy()
    }

    /**
     * Copies the adapter's click times into menuListener so the next tab adapter starts from them.
     * Any failure, such as a missing or different adapter, is logged instead of thrown. If
     * menuListener is null, nothing is stored.
     */
    override fun onPause() {
        Logger.i(e.by())
        val result = runCatching {
            val adapter = tabRecyclerView.adapter as NewsV2TabRecyclerViewAdapter
            val clickedTimePostData = adapter.clickedTimeList
            menuListener?.clickedTime = clickedTimePostData
        }

        //실패 시, log 남기고 나감
        if (result.isFailure) {
            Logger.w(c.cn(), f.bt())
        }
        super.onPause()
    }

    /**
     * onClose fires only on a real close. instance is cleared here so isShow turns false.
     */
    override fun onDestroy() {
        frameLayout.removeAllViews()
        // A recreation is no close.
        if (!isChangingConfigurations) buttonClickedListener?.onClose()

        instance = null
        super.onDestroy()
    }

    /**
     * Event coordinates are relative to the touched view, so a point is inside when 0 ≤ x ≤
     * measuredWidth and 0 ≤ y ≤ measuredHeight. With width 200, x = 200 is inside and x = 201 is
     * not. A null view counts as outside.
     */
    private fun isViewInside(v: View?, event: MotionEvent): Boolean {
        if (v != null) {
            if (event.x < 0 || event.y < 0) return false
            if (event.x > v.measuredWidth) return false
            if (event.y > v.measuredHeight) return false
        } else {
            return false
        }
        return true
    }

    /**
     * The drawable is looked up by resource name. If create returns null, the image stays as it
     * was, but the text colour still changes. The colour comes from the current theme's
     * NewsColorStyle and defaults to black, and the TypedArray is recycled right after it is read.
     */
    private fun startForceOnAnimation() {
        val imageDrawableId = Resource.getDrawableId(this@NewsV2Activity, e.bv())
        val animatedVectorDrawableCompat =
            AnimatedVectorDrawableCompat.create(this@NewsV2Activity, imageDrawableId)

        animatedVectorDrawableCompat?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        val array = theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val newsOnColor = array.getColor(R.styleable.NewsColorStyle_newsOnColor, Color.BLACK)
        array.recycle()
        forceTextView.setTextColor(newsOnColor)
    }

    /**
     * Mirrors startForceOnAnimation with the off drawable and the newsOffColor attribute.
     */
    private fun startForceOffAnimation() {
        val imageDrawableId =
            Resource.getDrawableId(this@NewsV2Activity, f.br())
        val animatedVectorDrawableCompat =
            AnimatedVectorDrawableCompat.create(this@NewsV2Activity, imageDrawableId)

        animatedVectorDrawableCompat?.let {
            forceBtn.setImageDrawable(it)
            it.start()
        }

        val array = theme.obtainStyledAttributes(R.styleable.NewsColorStyle)
        val newsOffColor = array.getColor(R.styleable.NewsColorStyle_newsOffColor, Color.BLACK)
        array.recycle()
        forceTextView.setTextColor(newsOffColor)
    }

    /**
     * onClickedForceButton receives data.type just before the activity finishes. This class does
     * not call getSavedForceTime.
     */
    interface ForceListener {
        fun onClickedForceButton(type: String)
        fun getSavedForceTime(key: String): String
    }

    /**
     * clickedTime is read when the tab adapter is built and written back on every pause.
     */
    interface MenuListener {
        var clickedTime: JSONObject?
    }

    /**
     * onClose is called from onDestroy, except during a configuration change. This class does not
     * call onBanner.
     */
    interface ButtonClickedListener {
        fun onClose()
        fun onBanner(option: BannerList.Banner)
    }

    /**
     * 외부 브라우저 실행
     */
    fun openExternalBrowser(url: String) {
        val action = Intent(a_2.br())
        action.data = Uri.parse(url)
        try {
            startActivity(action)
        } catch (e: Exception) {
            Logger.w("${a_2.bs()}${e.message}")
        }
    }

    /**
     * currentOrientation is saved with an open overlay, so recreation can reapply the same lock.
     * unlockOrientation resets it to the -99 "not locked" value.
     */
    override fun lockOrientation(targetOrientation: Int) {
        currentOrientation = targetOrientation
        orientationHelper.lock(targetOrientation)
    }

    override fun unlockOrientation() {
        currentOrientation = -99
        orientationHelper.unlock()
    }

}
