/*
 * Sets up Firebase Cloud Messaging on a separately named FirebaseApp, built from configuration
 * fetched by PushNetwork.fcmInfo, then obtains and stores an FCM token. initialize runs the base
 * setup and requests fcmInfo. On a usable response it builds or reuses the FirebaseApp and asks
 * its FirebaseMessaging for a token. A non-blank token is persisted with the sender id in Property
 * before registerToken is called. Failures at each stage are logged as warnings and end the flow
 * without rethrowing.
 */
package com.galvivo.push.google.fcm

import android.content.Context
import com.google.firebase.FirebaseApp
import com.google.firebase.FirebaseOptions
import com.google.firebase.messaging.FirebaseMessaging
import com.galvivo.Push
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.pushv4.FcmInfo
import com.galvivo.push.BaseRemotePush
import com.galvivo.push.PushImpl
import com.galvivo.push.PushKeys
import com.galvivo.push.PushNetwork
import com.galvivo.standalone.HiveLifecycle

/**
 * Firebase Cloud Messaging (FCM) Push Client
 *
 * @param context The application context.
 */
internal class Fcm(
    context: Context,
    remotePushType: PushImpl.RemotePushType,
) : BaseRemotePush(context, remotePushType) {

    /**
     * Null until the first getFirebaseApp call, then reused so the named app is created once per
     * instance.
     */
    private var firebaseApp: FirebaseApp? = null

    init {
        // Marks push as enabled and keeps the context that getFirebaseApp later passes to
        // FirebaseApp.initializeApp.
        isEnablePush = true
        baseRemotePushContext = context
        LoggerImpl.d(Push.TAG, "FCM enable.")
    }

    override fun initialize(cachedAccount: HiveLifecycle.HiveAccount?) {
        super.initialize(cachedAccount)
        // The response is rejected when the request failed, or when it is both invalid and missing
        // a sender id. An invalid response that still has a sender id continues; for example,
        // isInvalidFcmInfo true with isEmptySenderId false proceeds.
        PushNetwork.fcmInfo { fcmInfo ->
            if (fcmInfo.response.isFailure || (fcmInfo.response.isInvalidFcmInfo && fcmInfo.response.isEmptySenderId)) {
                LoggerImpl.w(
                    Push.TAG, """
                    [FCM initialize] <PushNetwork.fcmInfo> failed
                        reason: ${fcmInfo.response.reason}
                        isInvalidFcmInfo: ${fcmInfo.response.isInvalidFcmInfo}
                        isEmptySenderId: ${fcmInfo.response.isEmptySenderId}
                        """.trimIndent()
                )
            } else {
                LoggerImpl.d(Push.TAG, "[FCM initialize] <PushNetwork.fcmInfo> success").also {
                    try {
                        // The stored registration id and old sender id are read only for logging;
                        // nothing compares them with the new values.
                        val registrationId = Property.INSTANCE.getValue(PushKeys.REGID_FCM)
                        val oldSenderIds = Property.INSTANCE.getValue(PushKeys.FCM_SENDER_ID)
                        val newSenderIds: String = fcmInfo.response.senderId
                        LoggerImpl.d(
                            Push.TAG,
                            """
                        [FCM initialize] - RegistrationId : $registrationId
                                           old senderIDs : $oldSenderIds
                                           new senderIDs : $newSenderIds
                        """.trimIndent()
                        )
                        // This guards only the synchronous part, getFirebaseApp and the token
                        // request. The completion listener runs later, outside this block.
                        runCatching {
                            LoggerImpl.d(Push.TAG, "[FCM initialize] : register")
                            // Fetching FirebaseMessaging from the named app binds the token to
                            // these fetched options rather than to the default app.
                            getFirebaseApp(fcmInfo).get(FirebaseMessaging::class.java).token
                                .addOnCompleteListener { task ->
                                    if (!task.isSuccessful) {
                                        runCatching {
                                            LoggerImpl.w(
                                                Push.TAG, "[FCM initialize] - failed to FCM initialize : ${task.exception}"
                                            )
                                        }.onFailure {
                                            LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize throw : $it")
                                        }
                                        return@addOnCompleteListener
                                    }
                                    val token = task.result
                                    LoggerImpl.iL(Push.TAG, "[FCM initialize] - FirebaseMessaging token : $token")
                                    LoggerImpl.iR(
                                        Push.TAG,
                                        "[FCM initialize] - FirebaseMessaging token(length) : ${token.length}"
                                    )
                                    // A blank token returns before any write, so the previously
                                    // stored token and sender id remain.
                                    if (token.isBlank()) {
                                        LoggerImpl.w(
                                            Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : is Blank"
                                        )
                                        return@addOnCompleteListener
                                    }

                                    // Both values are set before writeProperties so they are saved
                                    // together. registerToken runs only after the new token is
                                    // stored.
                                    Property.INSTANCE.setValue(PushKeys.FCM_SENDER_ID, newSenderIds)
                                    Property.INSTANCE.setValue(PushKeys.REGID_FCM, token)
                                    Property.INSTANCE.writeProperties()

                                    registerToken(null, "initialize")
                                }
                        }.onFailure {
                            it.printStackTrace()
                            LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FirebaseMessaging getToken. : $it")
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w(Push.TAG, "[FCM initialize] - failed to FCM initialize : $e")
                    }
                }
            }
        }
    }

    /**
     * FirebaseApp.initializeApp throws IllegalStateException when an app with the same name
     * already exists. The cache check below avoids this for repeat calls on the same instance.
     */
    @Throws(IllegalStateException::class)
    private fun getFirebaseApp(fcmInfo: FcmInfo): FirebaseApp {
        firebaseApp?.let { return it }
        // Blank fields in the response are replaced with fallback values. The sender id has no
        // fallback and is set only when non-blank.
        val apiKey = fcmInfo.response.apiKey.takeIf { it.isNotBlank() } ?: UrlManager.Fcm.getApiKey()
        val projectId = fcmInfo.response.projectId.takeIf { it.isNotBlank() } ?: "YOUR_FIREBASE_PROJECT_ID"
        val appId = fcmInfo.response.applicationId.takeIf { it.isNotBlank() } ?: "YOUR_FIREBASE_APPLICATION_ID"
        val gcmSenderId = fcmInfo.response.senderId
        val builder = FirebaseOptions.Builder().apply {
            setApiKey(apiKey)
            setProjectId(projectId)
            setApplicationId(appId)
            if (gcmSenderId.isNotBlank()) {
                setGcmSenderId(gcmSenderId)
            }
        }
        val options = builder.build()
        // The fixed name "hivesdkfcm" keeps this app apart from any default FirebaseApp in the
        // process.
        FirebaseApp.initializeApp(baseRemotePushContext, options, "hivesdkfcm").also {
            firebaseApp = it
        }
        // Non-null here because firebaseApp was assigned just above.
        return firebaseApp!!
    }
}
