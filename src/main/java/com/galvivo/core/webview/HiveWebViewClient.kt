package com.galvivo.core.webview

import android.webkit.WebViewClient

/** The web view client of the SDK's web screens; screens extend it for their own pages. */
open class HiveWebViewClient : WebViewClient()
