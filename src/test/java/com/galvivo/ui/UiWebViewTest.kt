/*
 * Tests web page loading in HiveView and two helpers: the header choice in loadUrlWithHeaders and
 * applyDisplayCutoutMargin. PageView is a minimal HiveView that creates a HiveWebView in
 * onCreateView and exposes it. Robolectric's shadow of that web view records the last URL and
 * headers that initialize loaded. The helper tests record which loader was called, and check
 * margins after the display-cutout insets are applied twice.
 */
package com.galvivo.ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.galvivo.core.OauthToken
import com.galvivo.core.webview.HiveWebView
import com.galvivo.core.webview.loadUrlWithHeaders
import com.galvivo.ui.common.view.HiveView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UiWebViewTest {

    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The URL checked on web shows that initialize loads into whatever webView onCreateView
     * assigned.
     */
    private class PageView(activity: Activity) : HiveView(activity) {
        val web get() = webView
        override fun onCreateView(activity: Activity) {
            webView = HiveWebView(activity)
            addView(webView)
        }
    }

    @Test
    fun hiveViewLoadsTheUrlWithTheTokenHeaderOnlyWhenThereIsOne() {
        val plain = PageView(activity).apply { initialize(activity, "https://example.test/a") }
        val shadow = shadowOf(plain.web)
        assertEquals("https://example.test/a", shadow.lastLoadedUrl)
        // Without a token, the shadow may report null headers, so null is treated the same as an
        // empty map.
        assertEquals(emptyMap<String, String>(), shadow.lastAdditionalHttpHeaders ?: emptyMap<String, String>())

        val signed = PageView(activity).apply { initialize(activity, "https://example.test/b", token = OauthToken("t1")) }
        // OauthToken("t1") is sent as the Authorization header "Bearer t1".
        assertEquals("Bearer t1", shadowOf(signed.web).lastAdditionalHttpHeaders["Authorization"])
    }

    @Test
    fun loadUrlWithHeadersPassesHeadersOnlyWhenThereAreSome() {
        val calls = mutableListOf<String>()
        val url = "u"
        val plain: (String) -> Unit = { calls += "plain $it" }
        val withHeaders: (String, Map<String, String>) -> Unit = { u, h -> calls += "headers $u $h" }
        // An empty map goes to the plain loader; a non-empty map goes to the header loader
        // together with the URL.
        loadUrlWithHeaders(url, emptyMap(), plain, withHeaders)
        loadUrlWithHeaders(url, mapOf("X" to "1"), plain, withHeaders)
        assertEquals(listOf("plain u", "headers u {X=1}"), calls)
    }

    @Test
    fun displayCutoutIsAddedToTheBaseMarginsOnce() {
        val view = View(activity)
        // The parent gives the view MarginLayoutParams with base margins of 16 at the top and 4 on
        // the left.
        FrameLayout(activity).addView(view, FrameLayout.LayoutParams(10, 10).apply { topMargin = 16; leftMargin = 4 })
        view.applyDisplayCutoutMargin()
        val insets = WindowInsetsCompat.Builder()
            .setInsets(WindowInsetsCompat.Type.displayCutout(), Insets.of(0, 80, 0, 0)).build()
        // The insets are applied twice: a top of 16 + 80 = 96, not 176, shows the cutout is added
        // to the stored base margins and does not pile up. The left margin keeps 4 because the
        // cutout's left inset is 0.
        repeat(2) { ViewCompat.dispatchApplyWindowInsets(view, insets) }
        val params = view.layoutParams as ViewGroup.MarginLayoutParams
        assertEquals(96, params.topMargin)
        assertEquals(4, params.leftMargin)
    }
}
