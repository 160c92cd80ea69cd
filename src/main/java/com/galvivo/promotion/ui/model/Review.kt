package com.galvivo.promotion.ui.model

import org.json.JSONObject

/** Texts and store link of the review request, as the platform server sends them. */
class Review(json: JSONObject) {
    val title: String = json.optString("title")
    val msg: String = json.optString("msg")
    val no: String = json.optString("no")
    val next: String = json.optString("next")
    val ok: String = json.optString("ok")
    val url: String = json.optString("url")
}
