// Stand-in for the Xiaomi game-center SDK's account and order records.
package com.xiaomi.gamecenter.sdk.entry

class MiAccountInfo(val uid: String, val nikename: String, val sessionId: String)

class MiBuyInfo {
    var cpOrderId: String? = null
    var cpUserInfo: String? = null
    var productCode: String? = null
    var amount = 0
    var count = 0
}
