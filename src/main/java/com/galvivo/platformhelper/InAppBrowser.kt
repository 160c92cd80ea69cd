/*
 * Opens a URL in a web view on a screen hosted by HiveUiActivity, with an optional button above it
 * that hands the URL to an outside browser through an ACTION_VIEW intent, tells the listener and
 * closes the screen. Each show call builds its own OnActivityLifecycle, so every launch keeps its
 * own web view reference. The back handler steps back through that view's page history before it
 * lets a back press go unhandled.
 */
package com.galvivo.platformhelper

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import com.galvivo.core.startActivityCatching
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.R

/** What the in-app browser opens, and whether it offers to go on in another browser. */
class InAppBrowserData(val url: String, val useOtherBrowserButton: Boolean)

/** A plain in-app browser screen: a web view of the page, hosted by [HiveUiActivity]. */
object InAppBrowser {

    interface InAppBrowserListener {
        /** The page was handed to another browser; the in-app browser has closed. */
        fun onGoToOtherBrowserClick(option: InAppBrowserData)
    }

    fun show(context: Context, option: InAppBrowserData, listener: InAppBrowserListener) {
        HiveUiActivity.launch(context, object : OnActivityLifecycle() {
            private var webView: WebView? = null

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL }
                if (option.useOtherBrowserButton) {
                    layout.addView(Button(activity).apply {
                        setText(R.string.hive_in_app_browser_other_browser)
                        setOnClickListener {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(option.url))
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            // The listener is told and the screen finished right after the intent
                            // is sent, in that order.
                            activity.startActivityCatching(intent)
                            listener.onGoToOtherBrowserClick(option)
                            activity.finish()
                        }
                    })
                }
                webView = WebView(activity).apply {
                    // Setting any WebViewClient keeps followed links loading inside this web view
                    // instead of being handed to another app.
                    webViewClient = WebViewClient()
                    loadUrl(option.url)
                }
                // Height 0 with weight 1 makes the web view take all the height left below the
                // optional button.
                layout.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
                activity.setContentView(layout)
            }

            // Returns true after going back one page; it returns false when there is no web view
            // yet or no history, so the press is not handled here.
            override fun onBackPressed(): Boolean {
                val web = webView ?: return false
                if (!web.canGoBack()) return false
                web.goBack()
                return true
            }
        })
    }
}
