package com.galvivo.core.webview

import kotlin.jvm.internal.Ref

/**
 * Loads the resolved URL, passing the extra headers only when there are any.
 *
 * The loaders must call WebView's own implementation (`super.loadUrl`) from
 * inside HiveWebView; calling HiveWebView's overridden loadUrl here would
 * re-enter the override.
 */
internal fun loadUrlWithHeaders(
    urlRef: Ref.ObjectRef<String>,
    additionalHttpHeaders: Map<String, String>,
    superLoadUrl: (String) -> Unit,
    superLoadUrlWithHeaders: (String, Map<String, String>) -> Unit
) {
    // The URL is read from urlRef.element only at this point, so whatever value the ref holds now
    // is what gets loaded.
    if (additionalHttpHeaders.isEmpty()) {
        superLoadUrl(urlRef.element)
    } else {
        superLoadUrlWithHeaders(urlRef.element, additionalHttpHeaders)
    }
}
