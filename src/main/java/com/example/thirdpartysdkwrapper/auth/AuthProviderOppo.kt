/*
 * Wraps the OPPO game center SDK behind the AuthSDK interface. Each supported method calls an
 * operation on the GameCenterSDK singleton and turns its ApiCallback into one listener call
 * carrying a status code, a message and a payload. The code is 0 on success and the SDK status
 * code or -1 on failure. A successful login goes straight on to the token/ssoid fetch, so
 * oppoLogin callers receive the token and ssoid, which are the inputs getOppoUserInfo and
 * getOppoUid expect. The isLoginOppo flag is the only state: login sets it and exit clears it.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.nearme.game.sdk.GameCenterSDK
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject

class AuthProviderOppo : AuthSDK {

    private val TAG = "AuthProviderOppo"

    /**
     * Set on login success and cleared in the exit callback; nothing else resets it, so it
     * reflects only calls made through this instance.
     */
    private var isLoginOppo = false

    // === 登录相关 ===
    override fun isLoginOppo(): Boolean {
        return isLoginOppo
    }

    override fun oppoLogin(activity: Activity, listener: (code: Int, msg: String, token: String?, ssoid: String?) -> Unit) {
        GameCenterSDK.getInstance().doLogin(activity, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                // The flag is set before the token fetch, so it stays true even when that
                // follow-up fails and the listener gets a non-zero code.
                isLoginOppo = true
                Log.d(TAG, "Login success: $resultMsg")
                // The listener fires once, with the result of the fetch; the login message itself
                // is only logged.
                getTokenAndSsoid(activity) { code, msg, token, ssoid ->
                    listener(code, msg, token, ssoid)
                }
            }
            override fun onFailure(resultMsg: String?, statusCode: Int) {
                listener(statusCode, resultMsg ?: "failed", null, null)
            }
        })
    }

    override fun getTokenAndSsoid(activity: Activity, listener: (code: Int, msg: String, token: String?, ssoid: String?) -> Unit) {
        GameCenterSDK.getInstance().doGetTokenAndSsoid(object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                try {
                    // A null result parses as an empty object, and optString yields empty strings
                    // for absent keys. A reply like {"token":"t"} therefore reports success with
                    // token "t" and ssoid "". Only malformed JSON reaches the parse_error branch.
                    val json = JSONObject(resultMsg ?: "{}")
                    val token = json.optString("token")
                    val ssoid = json.optString("ssoid")
                    listener(0, "success", token, ssoid)
                } catch (e: Exception) {
                    listener(-1, "parse_error", null, null)
                }
            }
            override fun onFailure(resultMsg: String?, statusCode: Int) {
                listener(statusCode, resultMsg ?: "failed", null, null)
            }
        })
    }

    // === OPPO 实名认证 ===
    override fun getVerifiedInfo(activity: Activity, listener: (code: Int, msg: String, isVerified: Int?) -> Unit) {
        GameCenterSDK.getInstance().doGetVerifiedInfo(object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                Log.d(TAG, "Verified Info: $resultMsg")
                try {
                    // toIntOrNull returns null instead of throwing, so a null or non-numeric reply
                    // still reports code 0 with a null isVerified; "1" becomes 1.
                    val isVerified = resultMsg?.toIntOrNull()
                    listener(0, "success", isVerified)
                } catch (e: Exception) {
                    listener(-1, "parse_failed", null)
                }
            }

            override fun onFailure(resultMsg: String?, statusCode: Int) {
                Log.e(TAG, "Verified Info failed: $resultMsg")
                listener(statusCode, resultMsg ?: "verified_failed", null)
            }
        })
    }

    override fun getOppoUserInfo(activity: Activity, token: String, ssoid: String, listener: (code: Int, msg: String, user: String?) -> Unit) {
        // Expects the token and ssoid delivered by getTokenAndSsoid; the raw result string is
        // passed through unparsed.
        val params = ReqUserInfoParam(token, ssoid)
        GameCenterSDK.getInstance().doGetUserInfo(params, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                listener(0, "success", resultMsg)
            }
            override fun onFailure(resultMsg: String?, statusCode: Int) {
                listener(statusCode, resultMsg ?: "failed", null)
            }
        })
    }

    override fun exitGame(activity: Activity) {
        // The block runs only when the SDK confirms exit; it finishes the activity and then kills
        // this process, so no code after it runs.
        GameCenterSDK.getInstance().onExit(activity) {
            isLoginOppo = false
            activity.finish()
            android.os.Process.killProcess(android.os.Process.myPid())
        }
    }


    // === 上报角色信息 ===
    override fun sendRoleInfo(activity: Activity, roleId: String, roleName: String) {
        // Argument order follows the ReportUserGameInfoParam constructor; the trailing null is
        // cast so it has a definite map type.
        val param = ReportUserGameInfoParam(
            roleId,         // roleId
            roleName,       // roleName
            1,
            "zoneId",       // 区服 id
            "zoneName",     // 区服名
            "balance",      // 货币余额
            null as HashMap<String?, String?>?
        )
        GameCenterSDK.getInstance().doReportUserGameInfoData(param, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                Log.d(TAG, "Role info report success: $resultMsg")
                // The outcome is shown to the user as a toast as well as logged; nothing is
                // returned to the caller.
                Toast.makeText(activity, "上报成功", Toast.LENGTH_SHORT).show()
            }
            override fun onFailure(resultMsg: String?, statusCode: Int) {
                Log.e(TAG, "Role info report failed: $resultMsg")
                Toast.makeText(activity, "上报失败: $resultMsg", Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun getOppoUid(activity: Activity, token: String, ssoid: String, listener: (code: Int, msg: String, uid: String?) -> Unit) {
        val params = ReqUserInfoParam(token, ssoid)
        GameCenterSDK.getInstance().doGetUserInfo(params, object : ApiCallback {
            override fun onSuccess(resultMsg: String?) {
                try {
                    // Queries the same user-info call as getOppoUserInfo but reports only the
                    // ssoid field of the reply, empty when absent; this local shadows the
                    // parameter of the same name.
                    val json = JSONObject(resultMsg ?: "{}")
                    val ssoid = json.optString("ssoid")
                    listener(0, "success", ssoid)
                } catch (e: Exception) {
                    listener(-1, "parse_error", null)
                }
            }
            override fun onFailure(resultMsg: String?, statusCode: Int) {
                listener(statusCode, resultMsg ?: "failed", null)
            }
        })
    }

    override fun getVIPGrade(activity: Activity, listener: (code: Int, msg: String, userVipGrade: String?) -> Unit) {
        GameCenterSDK.getInstance().doGetVIPGrade(object : ApiCallback {
            // The success payload is the grade string itself, forwarded unchanged.
            override fun onSuccess(userVipGrade: String?) {
                Log.d(TAG, "VIP Grade: $userVipGrade")
                listener(0, "success", userVipGrade)
            }

            override fun onFailure(resultMsg: String?, statusCode: Int) {
                Log.e(TAG, "VIP Grade failed: $resultMsg")
                listener(statusCode, resultMsg ?: "vip_failed", null)
            }
        })
    }


    // ===== OPPO 未实现部分（抛异常） =====
    override fun isLogin(): Boolean = TODO("Not yet implemented")
    override fun getUid(): String = TODO("Not yet implemented")
    override fun login(activity: Activity, listener: (code: Int, msg: String, token: String?, uid: String?, userName: String?) -> Unit) {
        TODO("Not yet implemented")
    }
    override fun logout(activity: Activity, listener: (code: Int, msg: String) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun vivoLogin(activity: Activity, listener: (code: Int, msg: String, token: String?, uid: String?, userName: String?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun getVivoVerifiedInfo(activity: Activity, listener: (code: Int, msg: String, isVerified: Boolean?, age: Int?) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun vivoExitGame(activity: Activity, listener: (exit: Boolean) -> Unit) {
        TODO("Not yet implemented")
    }

    override fun isLoginVivo(): Boolean {
        TODO("Not yet implemented")
    }
    override fun getVivoUid(): String {
        TODO("Not yet implemented")
    }

}
