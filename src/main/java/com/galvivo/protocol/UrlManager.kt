package com.galvivo.protocol

/** Addresses of the platform server's APIs. */
object UrlManager {

    /** System property that holds the platform server's base address. */
    const val SERVER_URL_PROPERTY = "galvivo.platform.url"
    /** Used when the property is not set: a server on this machine. */
    const val DEFAULT_SERVER_URL = "http://localhost:8080"

    val serverUrl: String get() = System.getProperty(SERVER_URL_PROPERTY) ?: DEFAULT_SERVER_URL

    /** The address of [api], e.g. "push/tokens" -> "<serverUrl>/push/tokens". */
    fun urlOf(api: String): String = serverUrl.trimEnd('/') + "/" + api.trimStart('/')

    object Fcm {
        /** System property that holds the SDK's own Firebase API key. */
        const val API_KEY_PROPERTY = "galvivo.fcm.apikey"

        /** The key used when the server sends none; empty while it is not set. */
        fun getApiKey(): String = System.getProperty(API_KEY_PROPERTY) ?: ""
    }
}
