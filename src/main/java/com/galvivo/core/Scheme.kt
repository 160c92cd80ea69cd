package com.galvivo.core

/** A parsed SDK link (scheme://host/path?parameter), as promotions hand them on. */
class Scheme(
    val scheme: String?,
    val host: String?,
    val path: String?,
    val parameter: MutableMap<String, String?>,
    val url: String
) {
    override fun toString() = "Scheme(url=$url)"
}
