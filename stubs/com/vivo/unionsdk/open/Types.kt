// Stand-in for the vivo union SDK's callbacks and records.
package com.vivo.unionsdk.open

interface VivoAccountCallback {
    fun onVivoAccountLogin(userName: String?, openId: String?, authToken: String?)
    fun onVivoAccountLogout(code: Int)
    fun onVivoAccountLoginCancel()
}

interface VivoExitCallback {
    fun onExitSuccess()
    fun onExitCancel()
}

interface VivoRealNameInfoCallback {
    fun onGetRealNameInfoSucc(isRealName: Boolean, age: Int)
    fun onGetRealNameInfoFailed()
}

interface VivoPayCallback {
    fun onVivoPayResult(code: Int, info: OrderResultInfo?)
}

class OrderResultInfo(val transNo: String)

class VivoRoleInfo(val roleId: String, val roleLevel: String, val roleName: String, val serverId: String, val serverName: String)

/** A signed order: its fields by name, and their signature. */
class VivoPayInfo(val params: Map<String, String>, val vivoSignature: String)
