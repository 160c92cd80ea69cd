// Stand-in for the Firebase app registry: named apps, each built once from its options, with its messaging client.
package com.google.firebase

import android.content.Context
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseApp private constructor(val applicationContext: Context, val name: String, val options: FirebaseOptions) {

    private val messaging by lazy { FirebaseMessaging(this) }

    fun <T> get(type: Class<T>): T = type.cast(messaging)!!

    companion object {
        private val apps = HashMap<String, FirebaseApp>()

        fun initializeApp(context: Context, options: FirebaseOptions, name: String): FirebaseApp = synchronized(apps) {
            check(name !in apps) { "FirebaseApp name $name already exists!" }
            FirebaseApp(context.applicationContext, name, options).also { apps[name] = it }
        }
    }
}
