/*
 * Handles the showProfile web view's error and finish events. Each event reports to the caller
 * once on the main looper and then finishes the hosting activity.
 */
package com.galvivo.authv4

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.webviewflow.AuthV4WebView
import com.galvivo.logger.LoggerImpl

/**
 * showProfile webView 콜백
 */
class ShowProfileWebViewListener(
    private val playerInfo: AuthV4.PlayerInfo,
    private val targetPlayerId: Long,
    private val activity: Activity,
    private val apiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4WebView.AuthV4WebViewListener {
    override fun onReceivedError(errorCode: Int, description: String?, failingUrl: String?) {
        val logMsg = "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL : $failingUrl"
        LoggerImpl.dL(AuthV4.TAG, logMsg)
        // This copy of the message leaves out the failing URL value.
        LoggerImpl.dR(AuthV4.TAG, "[showProfile] webView Error : errorCode : $errorCode decsription : $description failingURL")
        val result = ResultAPI(-5, ResultAPI.Code.AuthV4WebviewDialogError, logMsg)
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener.onAuthV4ShowProfile(result)
        }
        // The activity is finished right after the post, so the caller's callback runs after
        // finish() has been called.
        activity.finish()
    }

    override fun onWebViewFinish(select: String?) {
        val logMsg = "[showProfile] webView finish: $select"
        LoggerImpl.d(AuthV4.TAG, logMsg)
        // playerId를 전달해서 해당 플레이어의 최신 정보를 얻는다
        if (playerInfo.playerId == targetPlayerId) {
            // The single-element list holds targetPlayerId. The caller's callback then comes from
            // ShowProfileGetProfileListener after the lookup, not from here.
            val playerIdList = arrayListOf<Long>()
            playerIdList.add(targetPlayerId)
            AuthV4Impl.getProfile(playerIdList, ShowProfileGetProfileListener(logMsg, apiName, listener))
        } else {
            // When the profile shown is not the local player's, no refresh is done and success is
            // reported at once.
            val result = ResultAPI(0, ResultAPI.Code.Success, logMsg)
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
                listener.onAuthV4ShowProfile(result)
            }
        }
        // The activity is finished on both branches, before the asynchronous getProfile callback
        // arrives.
        activity.finish()
    }
}
