// Stand-in for the Firebase messaging client: issues this installation's registration token for the app's sender.
package com.google.firebase.messaging

import android.content.Context
import android.util.Base64
import com.google.android.gms.tasks.Task
import com.google.firebase.FirebaseApp
import java.security.MessageDigest
import java.util.UUID

class FirebaseMessaging internal constructor(private val app: FirebaseApp) {

    /** One token per installation, app and sender: the same until the sender changes. */
    val token: Task<String>
        get() = Task.complete {
            val sender = app.options.gcmSenderId ?: throw java.io.IOException("MISSING_SENDER_ID")
            val prefs = app.applicationContext.getSharedPreferences("firebase_messaging_${app.name}", Context.MODE_PRIVATE)
            val installationId = prefs.getString("fid", null)
                ?: UUID.randomUUID().toString().replace("-", "").also { prefs.edit().putString("fid", it).apply() }
            val digest = MessageDigest.getInstance("SHA-256")
                .digest("$installationId/${app.options.applicationId}/$sender".toByteArray())
            installationId + ":" + Base64.encodeToString(digest, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        }
}
