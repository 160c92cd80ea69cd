/*
 * Implements IAPV4SDK as a singleton that starts payments through two SDKs and reports each result
 * to a caller-supplied listener. isConnectOppo reads the login state from AuthManager and reports
 * it back. purchase_oppo and oppoDoPay build a PayInfo and call GameCenterSDK.doSinglePay.
 * purchaseByAmount_test builds a MiBuyInfo and calls MiCommplatform.miUniPay. The success and
 * failure callbacks are reduced to a boolean or integer code plus a short status string.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import android.util.Log
import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.SinglePayCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import java.util.Random

object IAPv4ProviderOppo : IAPV4SDK {
    private val TAG = "IAPv4ProviderOppo"
    private var isconnect_oppo = false
    /**
     * Reports synchronously. listener receives the Boolean from AuthManager.isLoginOppo together
     * with "connect_success" or "connect_failure", and the same value is stored in isconnect_oppo.
     */
    override fun isConnectOppo(listener: (Boolean?, String?) -> Unit) {
        val isOk = AuthManager.isLoginOppo()
        isconnect_oppo = isOk
        if (isOk) {
            listener(isOk, "connect_success")
        } else {
            listener(isOk, "connect_failure")
        }
    }

    override fun purchase_oppo(
        activity: Activity,
        orderId: String,
        marketPid: String,
        quantity: Int,
        productName: String,
        productDesc: String,
        callbackUrl: String,
        listener: (Boolean?, String?, String?) -> Unit
    ) {
        // The PayInfo constructor takes the order id, the callback URL and the quantity in that
        // order; the product name and description are set on it afterward.
        val info = PayInfo(orderId, callbackUrl, quantity)
        info.productDesc = productDesc
        info.productName = productName
        GameCenterSDK.getInstance().doSinglePay(activity, info, object : SinglePayCallback {
            override fun onSuccess(resultMsg: String?) {
                // Both success and failure echo the caller's orderId as the third argument so the
                // listener can match the result to its order. On failure the SDK resultCode is not
                // passed on, only resultMsg.
                listener(true, resultMsg, orderId)
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                listener(false, resultMsg, orderId)
            }

            // This callback has an empty body, so the carrier-pay path never reaches listener.
            override fun onCallCarrierPay(payInfo: PayInfo?, bySelectSMSPay: Boolean) {
            }
        })
    }

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (Int?, String?) -> Unit,
    ) {
        // The order id is the millisecond clock with a random 0–999 appended and no padding. For
        // example, clock 123456 and random 7 give "1234567", and random 512 gives "123456512", so
        // the id length varies.
        val orderId = System.currentTimeMillis().toString() + Random().nextInt(1000)
        // Here the second PayInfo argument is the fixed string shown rather than a caller value,
        // and amount fills the slot that purchase_oppo fills with quantity.
        val info = PayInfo(orderId, "自定义字段", amount)
        info.productDesc = productDesc
        info.productName = productName

        GameCenterSDK.getInstance().doSinglePay(activity, info, object : SinglePayCallback {
            override fun onCallCarrierPay(payInfo: PayInfo?, bySelectSMSPay: Boolean) {}

            override fun onSuccess(resultMsg: String?) {
                Log.d(TAG, "Pay success: $resultMsg")
                // Success always reports code 0 with "success", whatever resultMsg says.
                listener(0, "success")
            }

            override fun onFailure(resultMsg: String?, resultCode: Int) {
                Log.e(TAG, "Pay failed: $resultMsg")
                // The SDK resultCode is passed through: 1004 is labelled "cancel" and every other
                // failure code is labelled "failed".
                if (resultCode == 1004) {
                    listener(resultCode, "cancel")
                } else {
                    listener(resultCode, "failed")
                }
            }
        })
    }

    override fun purchaseByAmount_test(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (Boolean?, String?, String?) -> Unit
    ) {
        // The quantity parameter becomes the MiBuyInfo amount, and cpOrderId is echoed back in
        // every branch of the callback.
        val buyInfo = MiBuyInfo()
        buyInfo.cpOrderId = cpOrderId
        buyInfo.cpUserInfo = userinfo
        buyInfo.amount = quantity
        MiCommplatform.getInstance().miUniPay(activity, buyInfo, object : OnPayProcessListener {
            override fun finishPayProcess(code: Int) {
                // Only code 0 yields true. Codes -18006, -18004 and -18003 each get their own
                // status string, and any other code becomes "other_failure".
                when (code) {
                    0 -> {
                        listener(true, "success", cpOrderId)
                    }

                    -18006 -> {
                        listener(false, "action_executed", cpOrderId)
                    }

                    -18004 -> {
                        listener(false, "cancel", cpOrderId)
                    }

                    -18003 -> {
                        listener(false, "failure", cpOrderId)
                    }

                    else -> {
                        listener(false, "other_failure", cpOrderId)
                    }
                }
            }
        })
    }

    override fun vivoPay(
        activity: Activity,
        amount: String,
        listener: (Int?, String?, OrderBean?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun isConnectVivo(listener: (Boolean?, String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun marketConnect(listener: (isSucceed: Boolean?, message: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
        listener: (isSucceed: Boolean?, message: String?, description: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun purchaseByAmount(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (isSucceed: Boolean?, message: String?, description: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun restore(listener: (isSucceed: Boolean?, message: MutableList<String>?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun transactionFinish(
        marketPid: String,
        listener: (isSucceed: Boolean?, message: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getUid(): String? {
        TODO("Not yet implemented")
    }
}
