/*
 * Turns a Facebook invitation dialog result into the JSON reply for a social request. It writes
 * service, type, error code, message and, on success, the invited IDs into the supplied jObj, then
 * passes that same object to the listener.
 */
package com.galvivo

import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import org.json.JSONArray
import org.json.JSONObject

class SocialRequestFacebookListener(private val jObj: JSONObject, private val apiName: String, private val listener: SocialHive.SocialRequestListener) : SocialV4ProviderAdapter.ShowInvitationDialogListener {

    override fun onShowInvitationDialog(result: ResultAPI, invitedUserList: MutableList<String>?) {
        // A JSON error is only printed, and the listener below is still called with whatever
        // fields were written before the failure.
        try {
            jObj.put("service", "facebook")
            jObj.put("type", apiName)

            if (result.isSuccess) {
                jObj.put("error_code", 0)
                jObj.put("error_msg", result.errorMessage)
                // receivers is added only when the list is non-null and non-empty.
                if (invitedUserList?.isNotEmpty() == true) {
                    val array = JSONArray()
                    for (playerId in invitedUserList) {
                        array.put(playerId)
                    }
                    jObj.put("receivers", array)
                }
            } else {
                when (result.code) {
                    // Cancellation maps to 2004 and any other failure to 2003, while success uses
                    // 0.
                    ResultAPI.Code.SocialFacebookCancelShowInvitation -> {
                        jObj.put("error_code", 2004)
                    }
                    else -> {
                        jObj.put("error_code", 2003)
                    }
                }
                jObj.put("error_msg", result.errorMessage)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        listener.onComplete(result, jObj)
    }
}
