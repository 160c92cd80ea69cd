// Stand-in for the OPPO game-center SDK's request records.
package com.nearme.game.sdk.common.model.biz

class ReqUserInfoParam(val token: String, val ssoid: String)

class ReportUserGameInfoParam(
    val roleId: String, val roleName: String, val roleLevel: Int, val realmId: String, val realmName: String,
    val chapter: String, val ext: Map<String?, String?>?
)

class PayInfo(val order: String, val attach: String, val amount: Int) {
    var productName: String? = null
    var productDesc: String? = null
}
