/*
 * Implements the IAPV4SDK payment contract for the vivo union channel. vivoPay reads the vivo uid
 * from AuthManager and stops with code -1 if there is none. Otherwise it builds an OrderBean
 * through createOrderBean, passes it with the uid through VivoSign.createPayInfo, and hands the
 * result to VivoUnionHelper.payV2. The pay callback maps the SDK result code onto the listener's
 * own codes, and on success it reports the transaction number through completeOrder before
 * notifying. Because this is an object, every caller shares the uid and last-order fields, so each
 * vivoPay overwrites them.
 */
package com.example.thirdpartysdkwrapper.iapv4

import android.app.Activity
import android.util.Log
import com.example.thirdpartysdkwrapper.AuthManager
import com.example.thirdpartysdkwrapper.vivoconfig.VivoSign
import com.example.thirdpartysdkwrapper.vivoconfig.bean.OrderBean
import com.example.thirdpartysdkwrapper.vivoconfig.bean.RoleInfoBean
import com.example.thirdpartysdkwrapper.vivoconfig.util.VivoUnionHelper
import com.vivo.unionsdk.open.OrderResultInfo
import com.vivo.unionsdk.open.VivoPayCallback

object IAPv4ProviderVivo : IAPV4SDK {
    private const val TAG = "IAPv4ProviderVivo"
    /**
     * Holds the result of the most recent isConnectVivo call and is read only inside that method.
     */
    private var isconnect_vivo = false
    /**
     * Replaced on each vivoPay call with AuthManager's current vivo uid, which may be null or
     * empty.
     */
    private var uid: String? = null

    // ── 最近一次下单的参数 ──
    private var cpPayOrderNumber: String? = null      // 商户订单号
    /**
     * Both fields are set together by createOrderBean, so after any vivoPay that passes the login
     * check they describe the latest order, even one that is later cancelled or fails.
     */
    private var cpOrderAmount: String? = null         // 订单金额


    /**
     * The listener is invoked exactly once, synchronously, before this method returns.
     */
    override fun isConnectVivo(listener: (status: Boolean, message: String) -> Unit) {
        isconnect_vivo = AuthManager.isLoginVivo()

        if (isconnect_vivo) {
            listener(isconnect_vivo, "connect_success")
        } else {
            listener(isconnect_vivo, "connect_failure")
        }
    }

    override fun vivoPay(
        activity: Activity,
        amount : String,
        listener: (code: Int, message: String, bean: OrderBean?) -> Unit
    ) {
        // The uid is read before the check, so a failed check also replaces any uid left over from
        // an earlier payment.
        uid = AuthManager.getVivoUid()
        // ✅ 必须已登录
        if (uid.isNullOrEmpty()) {
            // Returns before an order number is generated, so a logged-out call leaves the
            // last-order fields unchanged.
            listener(-1, "请先登录",null)
            return
        }

        // ✅ 生成下单参数
        val bean : OrderBean  = createOrderBean(amount)

        // The same uid and bean go into the pay info, and the bean is also what the success
        // listener receives, so both describe one order.
        VivoUnionHelper.payV2(
            activity,
            VivoSign.createPayInfo(uid,bean),
            object : VivoPayCallback {
                // Only the success branch passes the bean to the listener; every other branch
                // passes null.
                override fun onVivoPayResult(code: Int, info: OrderResultInfo?) {
                    Log.i(TAG, "onVivoPayResult: transNo=${info?.transNo}")

                    // SDK code -1 stays -1, SDK code -100 becomes -2, and any other non-zero code
                    // is passed through unchanged with the code in the message. For example, code
                    // 5 gives listener(5, "支付失败 code=5", null).
                    when (code) {
                        0 -> {
                            // ✅ 提交已完成订单（transNo）
                            completeOrder(info)
                            // The completion report is issued before the success listener is
                            // called.
                            listener(0, "支付成功",bean)
                        }
                        -1 -> {
                            listener(-1, "取消支付",null)
                        }
                        -100 -> {
                            listener(-2, "未知状态，请查询订单",null)
                        }
                        else -> {
                            listener(code, "支付失败 code=$code",null)
                        }
                    }
                }
            }
        )
    }

    /**
     * 提交已完成的订单（transNo 列表）
     */
    private fun completeOrder(info:
                              OrderResultInfo? ) {
        // Without result info there is no transNo, so nothing is reported.
        if (info == null) return
        // reportOrderComplete takes a list, and a single payment yields a one-element list.
        val transNoList = listOf(info.transNo)
        VivoUnionHelper.reportOrderComplete(transNoList, false)
    }
    /**
     * ✅ 生成订单参数（商品与角色信息为固定值）
     */
    private fun createOrderBean(amount : String): OrderBean {
        // 商户订单号：当前时间戳
        val orderNumber = System.currentTimeMillis().toString()
        // The order number is the current epoch milliseconds as a decimal string. Two orders
        // created in the same millisecond would get the same number.
        cpPayOrderNumber = orderNumber
        cpOrderAmount = amount
        val roleInfo = RoleInfoBean(
            roleAmount = "余额",
            roleBalance = "vip",
            roleVip = "等级",
            roleLevel = "工会",
            roleId = "角色ID",
            roleName = "角色名",
            serverName = "区服信息"
        )
        // The amount is forwarded unchanged as orderAmount, in whatever string form the caller
        // supplied.
        return OrderBean(
            cpOrderNumber = orderNumber,
            cpPrivateInfo = "ext",
            notifyUrl = "http://your_notify_url",
            orderAmount = amount,
            orderDesc = "商品名称",
            orderTitle = "商品描述",
            roleInfo = roleInfo
        )
    }

    override fun purchase(
        activity: Activity,
        cpOrderId: String,
        marketPid: String,
        quantity: Int,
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
        TODO("Not yet implemented")
    }

    override fun purchaseByAmount_test(
        activity: Activity,
        orderId: String,
        userinfo: String,
        quantity: Int,
        listener: (status: Boolean, message: String, orderId: String) -> Unit
    ) {
        TODO("Not yet implemented")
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

    override fun oppoDoPay(
        activity: Activity,
        amount: Int,
        productName: String,
        productDesc: String,
        listener: (status: Int, message: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun restore(listener: (status: Boolean, restorePurchaseList: List<String>?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun transactionFinish(
        marketPid: String,
        listener: (status: Boolean, messaget: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun marketConnect(listener: (status: Boolean, message: String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isConnectOppo(listener: (status: Boolean, message: String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getUid(): String {
        TODO("Not yet implemented")
    }
}
