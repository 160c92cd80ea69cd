package com.galvivo

import com.galvivo.push.PushImpl

/**
 * Push API: the log tag of the push area and the user's push agreement.
 */
object Push {

    const val TAG = "Hive/Push"

    /** Keeps the user's agreement for every later registration and registers the device's token with it. */
    @JvmStatic
    fun setRemotePush(remotePush: RemotePush) = PushImpl.setRemotePush(remotePush)

    /**
     * Agreement to receive notices, and to receive them at night.
     */
    data class RemotePush(val isAgreeNotice: Boolean, val isAgreeNight: Boolean)
}
