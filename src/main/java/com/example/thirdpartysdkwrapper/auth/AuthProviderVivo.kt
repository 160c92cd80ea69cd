/*
 * Adapts the vivo union SDK to the AuthSDK interface, implementing the vivo-specific methods.
 * Login registers an account callback and then starts the flow through VivoUnionHelper. On success
 * the callback records the ssoid as uid, saves it to shared preferences and reports role and login
 * results before answering the listener. The in-memory uid and the isLoginVivo flag are the shared
 * state: a later vivoLogin with uid set returns at once, and an SDK logout clears both. Real-name
 * results are delivered on the UI thread.
 */
package com.example.thirdpartysdkwrapper.auth

import android.app.Activity
import android.content.Context
import android.util.Log
import com.example.thirdpartysdkwrapper.vivoconfig.util.VivoUnionHelper
import com.vivo.unionsdk.open.VivoAccountCallback
import com.vivo.unionsdk.open.VivoExitCallback
import com.vivo.unionsdk.open.VivoRealNameInfoCallback
import com.vivo.unionsdk.open.VivoRoleInfo
import com.vivo.unionsdk.open.VivoUnionSDK

class AuthProviderVivo : AuthSDK {
    companion object {
        private const val TAG = "AuthProviderVivo"
    }

    /**
     * Set by login success or by the cached-uid shortcut, and cleared only by the SDK logout
     * callback.
     */
    private var isLoginVivo = false
    private var uid: String? = null

    override fun vivoLogin(
        activity: Activity,
        listener: (code: Int, msg: String, token: String?, uid: String?, userName: String?) -> Unit
    ) {
        // Only the in-memory uid is checked, not the saved preference, so a new instance always
        // goes through SDK login; this shortcut passes a null token and userName.
        if (!uid.isNullOrEmpty()) {
            isLoginVivo = true
            listener(0, "already_login", null, uid, null)
            return
        }

        // Registered on every call that reaches this point, before VivoUnionHelper.login starts
        // the flow; the listener is answered by the success or cancel branch, never by logout.
        VivoUnionSDK.registerAccountCallback(activity, object : VivoAccountCallback {
            override fun onVivoAccountLogin(userName: String?, ssoid: String?, authToken: String?) {
                Log.e("VIVO_LOGIN", "success, ssoid=$ssoid, nickname=$userName")
                uid = ssoid
                isLoginVivo = true
                saveVivoUid(activity, ssoid)

                // Role info is reported with these fixed strings, and missing orders are queried
                // only when an ssoid is present.
                val roleInfo = VivoRoleInfo(
                    "角色ID", "角色等级", "角色名称",
                    "区服ID", "区服名称"
                )
                VivoUnionHelper.reportRoleInfo(roleInfo)
                ssoid?.let { VivoUnionHelper.queryMissOrderResult(it) }
                // Reports the login result to the SDK with "0" as its code before the listener
                // sees success.
                VivoUnionSDK.reportLoginResult(activity, "0", "") // success

                listener(0, "success", authToken, ssoid, userName)
            }

            override fun onVivoAccountLogout(code: Int) {
                // Clears state without calling the listener, so callers learn of a logout only
                // through isLoginVivo and getVivoUid.
                uid = null
                isLoginVivo = false
                Log.e("VIVO_LOGIN", "logout, code=$code")
            }

            override fun onVivoAccountLoginCancel() {
                listener(-1, "cancel", null, null, null)
                Log.e("VIVO_LOGIN", "cancel")
            }
        })
        VivoUnionHelper.login(activity)
    }

    /**
     * Writes asynchronously via apply to the private vivo_user file; a null uid stored with
     * putString removes the key.
     */
    private fun saveVivoUid(context: Context, uid: String?) {
        Log.d(TAG, "saveVivoUid: $uid")
        context.getSharedPreferences("vivo_user", Context.MODE_PRIVATE)
            .edit()
            .putString("uid", uid)
            .apply()
    }

    /**
     * The listener gets true when the user confirms exit and false on cancel; closing the activity
     * is left to the caller.
     */
    override fun vivoExitGame(activity: Activity, listener: (exit: Boolean) -> Unit) {
        VivoUnionSDK.exit(activity, object : VivoExitCallback {
            override fun onExitSuccess() {
                listener(true)
            }
            override fun onExitCancel() {
                listener(false)
            }
        })
    }

    override fun getVivoVerifiedInfo(
        activity: Activity,
        listener: (code: Int, msg: String, isVerified: Boolean?, age: Int?) -> Unit
    ) {
        // The catch covers only exceptions thrown synchronously by getRealNameInfo, reported as
        // -9999 with the message; every outcome is posted to the UI thread.
        try {
            VivoUnionSDK.getRealNameInfo(activity, object : VivoRealNameInfoCallback {
                override fun onGetRealNameInfoSucc(isRealName: Boolean, age: Int) {
                    activity.runOnUiThread {
                        listener(
                            0, "success",
                            isRealName,
                            age
                        )
                    }
                }

                override fun onGetRealNameInfoFailed() {
                    activity.runOnUiThread {
                        listener(-1, "failed", null, null)
                    }
                }
            })
        } catch (e: Throwable) {
            activity.runOnUiThread {
                listener(-9999, "exception: ${e.message}", null, null)
            }
        }
    }

    /**
     * Passes the user's privacy consent to the SDK; it is not part of AuthSDK, so callers need
     * this concrete type.
     */
    fun onPrivacyAgreed(activity: Activity) {
        VivoUnionSDK.onPrivacyAgreed(activity)
    }

    override fun isLoginVivo(): Boolean = isLoginVivo
    override fun getVivoUid(): String? = uid

    override fun isLogin(): Boolean {
        TODO("Not yet implemented")
    }

    override fun login(
        activity: Activity,
        listener: (code: Int, msg: String, token: String?, uid: String?, userName: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun logout(
        activity: Activity,
        listener: (code: Int, msg: String) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getUid(): String {
        TODO("Not yet implemented")
    }

    override fun isLoginOppo(): Boolean {
        TODO("Not yet implemented")
    }

    override fun exitGame(activity: Activity) {
        TODO("Not yet implemented")
    }

    override fun sendRoleInfo(activity: Activity, roleId: String, roleName: String) {
        TODO("Not yet implemented")
    }

    override fun oppoLogin(
        activity: Activity,
        listener: (code: Int, msg: String, token: String?, ssoid: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getTokenAndSsoid(
        activity: Activity,
        listener: (code: Int, msg: String, token: String?, ssoid: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getVerifiedInfo(
        activity: Activity,
        listener: (code: Int, msg: String, isVerified: Int?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getVIPGrade(
        activity: Activity,
        listener: (code: Int, msg: String, userVipGrade: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }

    override fun getOppoUid(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (code: Int, msg: String, uid: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }


    override fun getOppoUserInfo(
        activity: Activity,
        token: String,
        ssoid: String,
        listener: (code: Int, msg: String, user: String?) -> Unit
    ) {
        TODO("Not yet implemented")
    }
}
