// Stand-in for the Xiaomi game-center SDK: signs in this machine's one account; a payment stays unpaid unless a test sets it made.
package com.xiaomi.gamecenter.sdk

import android.app.Activity
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import java.util.UUID

class MiCommplatform private constructor() {

    /** The account of this machine's user; the session is new at each sign-in. */
    fun miLogin(activity: Activity, listener: OnLoginProcessListener) {
        val code = takeChoice() ?: 0
        if (code != 0) return listener.finishLoginProcess(code, null)
        listener.finishLoginProcess(0, MiAccountInfo(UID, USER, UUID.randomUUID().toString()))
    }

    /** The exit dialog answers only once the person chooses (exit is 10001). */
    fun miAppExit(activity: Activity, listener: OnExitListner) {
        takeChoice()?.let { listener.onExit(it) }
    }

    fun miUniPay(activity: Activity, info: MiBuyInfo, listener: OnPayProcessListener) {
        listener.finishPayProcess(takeChoice() ?: PAY_FAILED)
    }

    companion object {
        private const val PAY_FAILED = -18003
        private val USER = System.getProperty("user.name").orEmpty()
        private val UID = UUID.nameUUIDFromBytes(USER.toByteArray()).toString()
        private val instance = MiCommplatform()

        /** The code of what the person does in the next dialog (0 goes ahead, e.g. pays); set only by a test. */
        var choice: Int? = null

        fun getInstance() = instance

        private fun takeChoice() = choice.also { choice = null }
    }
}
