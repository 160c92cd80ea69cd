package com.galvivo.core.webview

/**
 * Loads the resolved URL, passing the extra headers only when there are any.
 *
 * The loaders must call WebView's own implementation (`super.loadUrl`) from
 * inside HiveWebView; calling HiveWebView's overridden loadUrl here would
 * re-enter the override.
 */
internal fun loadUrlWithHeaders(
    url: String,
    additionalHttpHeaders: Map<String, String>,
    superLoadUrl: (String) -> Unit,
    superLoadUrlWithHeaders: (String, Map<String, String>) -> Unit
) {
    if (additionalHttpHeaders.isEmpty()) {
        superLoadUrl(url)
    } else {
        superLoadUrlWithHeaders(url, additionalHttpHeaders)
    }
}
