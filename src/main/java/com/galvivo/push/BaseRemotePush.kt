/*
 * Base class for remote push providers that keeps the push flags and a cached account, and turns
 * lifecycle and login events into device token registration. initialize stores the account.
 * onLogin and onLogout clear it and register again. onStart registers again only while
 * isRequireSendToken is still set. registerToken returns early under the under-13 age gate.
 * Otherwise the outcome of PushNetwork.tokens and its callback decide whether the flag stays set
 * for the next onStart.
 */
package com.galvivo.push

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.galvivo.Push
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

abstract class BaseRemotePush(
    val context: Context, val remotePushType: PushImpl.RemotePushType
) {

    private var cachedAccount: HiveLifecycle.HiveAccount? = null

    var packageName: String? = null

    var isInitializedPush = false

    var isEnablePush = true

    var isRequireSendToken = false

    var baseRemotePushContext = context

    open fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        this.cachedAccount = cachedAccount
    }

    open fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
    }

    open fun onNewIntent(activity: Activity, intent: Intent) {
    }

    open fun onStart(activity: Activity) {
        if (isRequireSendToken) {
            registerToken(null, "resume")
        }
    }

    open fun onStop(activity: Activity) {
    }

    open fun onDestroy() {
    }

    open fun onResume(activity: Activity) {
    }

    open fun onPause(activity: Activity) {
    }

    /**
     * The account is cleared before registering, so the request after a login change passes a null
     * cached account to PushNetwork.tokens.
     */
    open fun onLogin() {
        cachedAccount = null
        registerToken(null, "login")
    }

    open fun onLogout() {
        cachedAccount = null
        registerToken(null, "logout")
    }

    fun registerToken(remotePush: Push.RemotePush?, logMessage: String) {
        LoggerImpl.dL(
            Push.TAG, """
            [PushImpl::registerToken]
            remotePush     : $remotePush
            remotePushType : $remotePushType
            logMessage     : $logMessage
            
        """.trimIndent()
        )
        // The caller's method name is read here, before the network call, so the callback can log
        // it later.
        val logClassName = LoggerImpl.getCallMethodName(2)
        if (ConfigurationImpl.getAgeGateU13("deviceToken")) {
            LoggerImpl.i(Push.TAG, "[registerToken] Push can't use because of age gate under 13 rule.")
            return
        }
        // The flag is first set from what tokens returns and then overwritten by the callback from
        // the response. A failed response leaves it true, so onStart sends the token again.
        isRequireSendToken = !PushNetwork.tokens(cachedAccount, remotePush, remotePushType, logMessage) {
            isRequireSendToken = !it.response.isSuccess
            LoggerImpl.apiCallbackLog(Push.TAG, logClassName, it.response.result.toString())
        }
    }

    /**
     * Returns true only if Class.forName can load the named class. It returns false on any
     * Exception, such as ClassNotFoundException.
     */
    fun checkForAvailability(className: String): Boolean {
        return try {
            Log.d("Hive/Push", "checkIfServiceAvailable of <$className>")
            Class.forName(className)
            Log.d("Hive/Push", "checkIfServiceAvailable true : $className")
            true
        } catch (e: Exception) {
            Log.d("Hive/Push", "checkIfServiceAvailable return false")
            Log.d("Hive/Push", "checkIfServiceAvailable false : $className")
            false
        }
    }
}
