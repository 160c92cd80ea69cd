/*
 * Names under which the push area stores values in Property; PushImpl writes the two agreement
 * keys as "true" or "false" strings.
 */
package com.galvivo.push

/**
 * Property keys of the push area.
 */
object PushKeys {
    const val IS_AGREE_NOTICE = "push_is_agree_notice"
    const val IS_AGREE_NIGHT = "push_is_agree_night"
    const val REGID_FCM = "push_regid_fcm"
    const val FCM_SENDER_ID = "push_fcm_sender_id"
    const val REGID_AMAZON = "push_regid_amazon"
    const val REGID_FACEBOOK = "push_regid_facebook"
}
