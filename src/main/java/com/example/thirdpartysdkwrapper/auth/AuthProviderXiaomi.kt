/*
 * Wraps the MiCommplatform SDK's login and exit flows behind AuthSDK and keeps the signed-in
 * account in instance fields. login starts the SDK login. On code 0 with account info it fills
 * userId, nickname and session and sets loggedIn, then reports to the caller; every other outcome
 * becomes a status string with null account values. logout asks the SDK to exit and clears the
 * cached fields only when the exit callback reports code 10001. isLogin and getUid just read this
 * cached state, so they reflect the last completed callback rather than querying the SDK.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.util.Log
import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnExitListner
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo

class AuthProviderXiaomi : AuthSDK {
    /**
     * Set from the SDK account on a successful login, nulled again on a 10001 exit, and returned
     * by getUid.
     */
    private var userId: String? = null
    /**
     * Read by isLogin; it becomes true only on the code 0 path with account info and false again
     * only after a 10001 exit callback.
     */
    private var loggedIn: Boolean = false
    private var nickname: String?=null
    private var session: String?=null
    private var profile: String?=null

    /**
     * The result arrives asynchronously, and each SDK callback invokes listener once. The SDK code
     * is passed through unchanged, and uid, nickname and session are non-null only on the success
     * path.
     */
    override fun login(
        activity: Activity,
        listener: (code: Int, status: String?, uid: String?, nickname: String?, session: String?) -> Unit
    ) {
        MiCommplatform.getInstance().miLogin(activity, object : OnLoginProcessListener {
            override fun finishLoginProcess(code: Int, miaccountInfo: MiAccountInfo?) {
                when (code) {
                    0 -> {
                        // 正常登录成功
                        if (miaccountInfo == null) {
                            Log.e("MiLogin", "登录成功回调但 miaccountInfo 为空,比如未做实名认证")
                            listener.invoke(code, "null_account_info", null, null, null)
                            return
                        }
                        // The fields are stored before listener runs, so isLogin and getUid
                        // already return this account from inside the callback.
                        try {
                            loggedIn=true
                            userId=miaccountInfo.uid
                            nickname=miaccountInfo.nikename
                            session=miaccountInfo.sessionId
                            Log.d("MiLogin", "登录成功: UID = ${miaccountInfo.uid}, Nickname = ${miaccountInfo.nikename}," +
                                    "Session = ${miaccountInfo.sessionId}")
                            listener.invoke(code, "success",userId, nickname,session)
                        } catch (e: Exception) {
                            Log.e("MiLogin", "login_success_but_info_error：${e.message}")
                            listener.invoke(code, "login_success_but_info_error", null, null, null)
                        }
                    }

                    -102,
                    -18003 -> {
                        // 模糊的登录失败回调
                        Log.e("MiLogin", "登录失败: Code = $code")
                        // Codes -102 and -18003 share one branch and one status string; only the
                        // raw code tells them apart.
                        listener.invoke(code, "login_fail or pay_fail", null, null, null)
                    }

                    -18006 -> {
                        // 登录操作正在进行中
                        Log.e("MiLogin", "登录操作正在进行中: Code = $code")
                        // The status text "login - ing" includes spaces, so callers comparing it
                        // must match it verbatim.
                        listener.invoke(code, "login - ing", null, null, null)
                    }

                    -18004 -> {
                        // 登录被取消
                        listener.invoke(code, "cancel", null, null, null)
                    }

                    -18008 -> {
                        // 设备网络状态异常
                        Log.e("MiLogin", "设备网络状态异常: Code = $code")
                        listener.invoke(code, "network_error", null, null, null)
                    }

                    -12 -> {
                        // Code -12 reports the same "cancel" status as -18004, without logging;
                        // the raw code still distinguishes them.
                        listener.invoke(code, "cancel", null, null, null)
                    }

                    else -> {
                        Log.e("MiLogin", "未知错误: Code = $code")
                        // Any code not listed above, positive or negative, ends up here with
                        // status "other_error".
                        listener.invoke(code, "other_error", null, null, null)
                    }
                }
            }
        })
    }

    override fun isLogin(): Boolean {
        return loggedIn
    }

    /**
     * For any exit code other than 10001, listener is never called and the cached account state
     * stays as it was.
     */
    override fun logout(
        activity: Activity,
        listener: (code: Int, status: String?) -> Unit
    ) {
        MiCommplatform.getInstance().miAppExit(activity, object : OnExitListner{
            override fun onExit(code: Int) {
                // On 10001, every cached field is cleared before the callback, so isLogin is
                // already false when listener receives "exit".
                if(code == 10001){
                    loggedIn=false
                    userId=null
                    nickname=null
                    profile=null
                    session=null
                    listener(code, "exit")
                }
            }

        })
    }

    override fun exitGame(activity: Activity){
        TODO("Not yet implemented")
    }

    override fun getOppoUid(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (code: Int, uid: String?, message: String?) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun getTokenAndSsoid(
        activity: Activity,
        listener: (
            code: Int,
            token: String?,
            ssoid: String?,
            message: String?
        ) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun isLoginOppo(): Boolean {
        TODO("Not yet implemented")
    }

    override fun getOppoUserInfo(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (
            code: Int,
            token: String?,
            ssoid: String?,
        ) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun vivoLogin(
        activity: Activity,
        listener: (code: Int, status: String?, userId: String?, token: String?, originalReturnMes: String?) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun getVivoVerifiedInfo(
        activity: Activity,
        listener: (code: Int, message: String?, isVerifiedUser: Boolean?, verifiedAge: Int?) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun vivoExitGame(activity: Activity, listener: (isSucceed: Boolean?) -> Unit){
        TODO("Not yet implemented")
    }

    override fun isLoginVivo(): Boolean {
       TODO("Not yet implemented")
    }

    override fun getVivoUid(): String? {
        TODO("Not yet implemented")
    }

    override fun sendRoleInfo(activity: Activity, roleId: String, roleName: String){
        TODO("Not yet implemented")
    }

    /**
     * Returns the uid cached by the last successful login, or null before any login or after a
     * 10001 exit.
     */
    override fun getUid(): String? {
        return userId
    }

    override fun getVIPGrade(
        activity: Activity,
        listener: (
            code: Int,
            vipGrade: String?,
            message: String?
        ) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun getVerifiedInfo(
        activity: Activity,
        listener: (
            authLevel: Int,
            realName: String?,
            age: Int?
        ) -> Unit
    ){
        TODO("Not yet implemented")
    }

    override fun oppoLogin(
        activity: Activity,
        listener: (
            code: Int,
            nickname: String?,
            uid: String?,
            message: String?
        ) -> Unit
    ){
        TODO("Not yet implemented")
    }
}
