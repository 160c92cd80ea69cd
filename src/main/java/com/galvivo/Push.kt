package com.galvivo

/**
 * Push API: the log tag of the push area and the user's push agreement.
 */
object Push {

    const val TAG = "Hive/Push"

    /**
     * Agreement to receive notices, and to receive them at night.
     */
    data class RemotePush(val isAgreeNotice: Boolean, val isAgreeNight: Boolean)
}
