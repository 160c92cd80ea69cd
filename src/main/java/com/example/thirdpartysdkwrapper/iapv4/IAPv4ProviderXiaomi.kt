/*
 * Implements the IAPV4SDK payment contract for the Xiaomi game center. purchase and
 * purchaseByAmount fill a MiBuyInfo and start MiCommplatform.miUniPay, then turn the SDK finish
 * code into a boolean status and a short message key, always echoing the caller's cpOrderId.
 * purchase sells a product code with a count, while purchaseByAmount sets an amount and a cp user
 * info string instead. marketConnect refreshes a shared login flag from AuthManager, getUid reads
 * from AuthManager, and restore and transactionFinish answer at once with fixed results.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo

object IAPv4ProviderXiaomi : IAPV4SDK {
    /**
     * Holds the result of the most recent marketConnect call and, as this is an object, is shared
     * by every caller.
     */
    private var isconnect = false
    override fun marketConnect(listener: (status: Boolean, message: String) -> Unit) {

        // Uses AuthManager's general login check, not the vivo-specific one.
        isconnect = AuthManager.isLogin()

        if (isconnect) {
            listener(isconnect, "connect_success")
        } else {
            listener(isconnect, "connect_failure")
        }
    }

    override fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
        listener: (status: Boolean, message: String, orderId: String) -> Unit
    ) {

        // Product code plus count identifies what is bought, and no amount is set on this path.
        val buyInfo = MiBuyInfo().apply {
            this.cpOrderId = cpOrderId
            this.productCode = marketPid
            this.count = quantity
        }

        // Only code 0 reports true. Every other code, listed or not, reports false with its own
        // message key, so callers should branch on the key rather than on the status alone.
        MiCommplatform.getInstance().miUniPay(activity, buyInfo, object  : OnPayProcessListener {
            override fun finishPayProcess(code: Int) {
                when (code) {
                    0 -> //支付成功
                    {
                        listener(true, "success", cpOrderId)
                    }
                    -18004 -> //支付取消
                        listener(false, "cancel", cpOrderId)
                    -18006 ->                 //支付操作正在进行中
                        listener(false, "action_executed", cpOrderId)
                    -18003 -> //支付失败
                        listener(false, "failure", cpOrderId)

                    else -> //支付失败，其他错误码
                        listener(false, "other_failure", cpOrderId)
                }
            }
        })
    }

    override fun purchase_oppo(
        activity: Activity,
        orderId: String,
        marketPid: String,
        quantity: Int,
        productName: String,
        productDesc: String,
        callbackUrl: String,
        listener: (status: Boolean, message: String, orderId: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun purchaseByAmount(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (status: Boolean, message: String, orderId: String) -> Unit
    ) {

        // Here quantity is written to amount, not to count, so it is a payment amount rather than
        // an item count, and no productCode is set.
        val buyInfo = MiBuyInfo().apply {
            this.cpOrderId = cpOrderId
            this.cpUserInfo = userinfo
            this.amount = quantity
        }

        MiCommplatform.getInstance().miUniPay(activity, buyInfo, object  : OnPayProcessListener {
            override fun finishPayProcess(code: Int) {
                // Uses the same code-to-key mapping as purchase, and the two copies must be
                // changed together so callers see consistent message keys.
                when (code) {
                    0 -> //支付成功
                    {
                        listener(true, "success", cpOrderId)
                    }
                    -18004 -> //支付取消
                        listener(false, "cancel", cpOrderId)
                    -18006 ->                 //支付操作正在进行中
                        listener(false, "action_executed", cpOrderId)
                    -18003 -> //支付失败
                        listener(false, "failure", cpOrderId)

                    else -> //支付失败，其他错误码
                        listener(false, "other_failure", cpOrderId)
                }
            }
        })
    }

    override fun purchaseByAmount_test(
        activity: Activity,
        cpOrderId: String,
        userinfo: String,
        quantity: Int,
        listener: (status: Boolean, message: String, orderId: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (status: Int, orderId: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun restore(listener: (status: Boolean, restorePurchaseList: List<String>?) -> Unit) {
        // Always reports false with a null list, so callers must handle null rather than an empty
        // list.
        listener(false,null)
    }

    override fun transactionFinish(marketPid: String, listener: (status: Boolean, message: String) -> Unit) {
        // Reports success without calling the SDK, whatever marketPid is passed.
        listener(true,"Transaction finished successfully.")
    }

    override fun vivoPay(
        activity: Activity,
        amount: String,
        listener: (code: Int, message: String, bean: OrderBean?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun isConnectVivo(listener: (status: Boolean, message: String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isConnectOppo(listener: (status: Boolean, message: String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getUid(): String {
      // Returns AuthManager's general uid, not the vivo uid that the vivo provider uses.
      return   AuthManager.getUID()
    }


}
