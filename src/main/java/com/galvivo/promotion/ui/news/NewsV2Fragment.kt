package com.galvivo.promotion.ui.news

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.galvivo.promotion.ui.schemeOf
import org.json.JSONObject

/**
 * The page of one news menu. The menu is kept as its index in NewsV2Activity.navigation, so a
 * fragment the FragmentManager restores finds the same menu object.
 */
abstract class NewsV2Fragment() : Fragment() {
    constructor(menu: Navigation.Menu) : this() {
        arguments = Bundle().apply { putInt(KEY_MENU, NewsV2Activity.navigation?.menuList?.indexOf(menu) ?: 0) }
    }

    val menu: Navigation.Menu get() = NewsV2Activity.navigation!!.menuList!![requireArguments().getInt(KEY_MENU)]

    /** Enabled by the activity for the visible page; it handles one press and steps aside. */
    val backPressedCallback = object : OnBackPressedCallback(false) {
        override fun handleOnBackPressed() {
            isEnabled = false
            onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    open fun onBackPressed() {
        activity?.finish()
    }

    private companion object {
        const val KEY_MENU = "news_v2_menu_index"
    }
}

/** The banners of a menu, one under another; a touch is reported and its link opened. */
class NewsV2BannerFragment : NewsV2Fragment {
    private var banners: ArrayList<BannerList.Banner>? = null

    constructor() : super()

    constructor(menu: Navigation.Menu, banners: ArrayList<BannerList.Banner>?) : super(menu) {
        this.banners = banners
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val column = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        (banners ?: NewsV2Activity.bannerLists[menu.id]?.bannerList)?.forEach { banner ->
            column.addView(AppCompatImageView(requireContext()).apply {
                adjustViewBounds = true
                setOnClickListener {
                    NewsV2Activity.buttonClickedListener?.onBanner(banner)
                    if (banner.link.isNotBlank() && NewsV2Activity.isSchemeEventFuncInitialized()) {
                        NewsV2Activity.schemeEventFunc(schemeOf(banner.link))
                    }
                }
                Glide.with(this@NewsV2BannerFragment).load(banner.img).into(this)
            })
        }
        return ScrollView(requireContext()).apply { addView(column) }
    }
}

/** The web page of a "webview" menu; Back steps through its history first. */
class NewsV2WebFragment : NewsV2Fragment {
    private var basePostData: JSONObject? = NewsV2Activity.basePostData
    private var page: NewsV2FrameView? = null

    constructor() : super()

    constructor(menu: Navigation.Menu, basePostData: JSONObject?) : super(menu) {
        this.basePostData = basePostData
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        NewsV2FrameView(requireActivity() as NewsV2Activity, false, menu.contents?.url ?: "", basePostData, false)
            .also { page = it }

    override fun onBackPressed() {
        if (page?.canGoBack() == true) page?.goBack() else super.onBackPressed()
    }
}
