/*
 * Finishes showProfile after the profile refresh that follows the web view. It reports success to
 * the caller on the main looper.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

/**
 * showProfile getProfile 콜백
 */
class ShowProfileGetProfileListener(
    private val logMsg: String,
    private val apiName: String,
    private val listener: AuthV4.AuthV4ShowProfileListener
) : AuthV4.AuthV4GetProfileListener {
    override fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<AuthV4.ProfileInfo>?) {
        LoggerImpl.d(AuthV4.TAG, "[showProfile] getProfile me: $result")
        // The getProfile result is only logged. The caller always gets 0 Success carrying the web
        // view's finish message.
        val result = ResultAPI(0, ResultAPI.Code.Success, logMsg)
        AuthV4Impl.mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(AuthV4.TAG, apiName, result.toString())
            listener.onAuthV4ShowProfile(result)
        }
    }
}
