// Stand-in for the OPPO game-center SDK: signs in this machine's one account; a payment stays unpaid unless a test sets it made.
package com.nearme.game.sdk

import android.app.Activity
import android.content.Context
import com.nearme.game.sdk.callback.ApiCallback
import com.nearme.game.sdk.callback.GameExitCallback
import com.nearme.game.sdk.callback.SinglePayCallback
import com.nearme.game.sdk.common.model.biz.PayInfo
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam
import com.nearme.game.sdk.common.model.biz.ReqUserInfoParam
import org.json.JSONObject
import java.util.UUID

class GameCenterSDK private constructor() {
    /** The token of the signed-in session, null while signed out. */
    private var token: String? = null

    fun doLogin(context: Context, callback: ApiCallback) {
        val code = takeChoice() ?: 0
        if (code != 0) return callback.onFailure("login cancelled", code)
        token = UUID.randomUUID().toString()
        callback.onSuccess("login success")
    }

    fun doGetTokenAndSsoid(callback: ApiCallback) =
        signedIn(callback) { JSONObject().put("token", it).put("ssoid", SSOID).toString() }

    /** Nobody has verified this machine's account by real name: 0. */
    fun doGetVerifiedInfo(callback: ApiCallback) = signedIn(callback) { "0" }

    fun doGetVIPGrade(callback: ApiCallback) = signedIn(callback) { "0" }

    fun doGetUserInfo(param: ReqUserInfoParam, callback: ApiCallback) = signedIn(callback) {
        if (param.token != it || param.ssoid != SSOID) null
        else JSONObject().put("ssoid", SSOID).put("userName", USER).toString()
    }

    fun doReportUserGameInfoData(param: ReportUserGameInfoParam, callback: ApiCallback) =
        signedIn(callback) { "role ${param.roleId} reported" }

    /** The exit dialog answers only when the person confirms (choice 0); exiting ends the session. */
    fun onExit(activity: Activity, callback: GameExitCallback) {
        if (takeChoice() != 0) return
        token = null
        callback.exitGame()
    }

    fun doSinglePay(context: Context, info: PayInfo, callback: SinglePayCallback) {
        val code = takeChoice() ?: PAY_FAILED
        if (code == 0) callback.onSuccess("order ${info.order} paid") else callback.onFailure("order ${info.order} not paid", code)
    }

    /** Answers with [answer] of the session token, or fails while signed out or when [answer] refuses (null). */
    private fun signedIn(callback: ApiCallback, answer: (String) -> String?) {
        val result = token?.let(answer)
        if (result == null) callback.onFailure(if (token == null) "not signed in" else "invalid token", REFUSED)
        else callback.onSuccess(result)
    }

    companion object {
        private const val PAY_FAILED = 1010
        private const val REFUSED = 1012
        private val USER = System.getProperty("user.name").orEmpty()
        private val SSOID = UUID.nameUUIDFromBytes(USER.toByteArray()).toString()
        private val instance = GameCenterSDK()

        /** The code of what the person does in the next dialog (0 goes ahead, e.g. pays or exits); set only by a test. */
        var choice: Int? = null

        fun getInstance() = instance

        private fun takeChoice() = choice.also { choice = null }
    }
}
