// Stand-in for the OPPO game-center SDK's callbacks.
package com.nearme.game.sdk.callback

import com.nearme.game.sdk.common.model.biz.PayInfo

interface ApiCallback {
    fun onSuccess(resultMsg: String?)
    fun onFailure(resultMsg: String?, code: Int)
}

interface SinglePayCallback : ApiCallback {
    fun onCallCarrierPay(payInfo: PayInfo?, bySelectSMSPay: Boolean)
}

fun interface GameExitCallback {
    fun exitGame()
}
